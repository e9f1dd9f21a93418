/*
 * Declares how a route is looked up by its UUID; the result is null for an unknown id.
 */
package com.garvarex.troy.routing.domain.model

import java.util.UUID

interface MapItemReferenceResolver {
    fun resolveRoute(id: UUID): NavRoute?
}
