/*
 * Declares how a route is looked up by its UUID; the declared result is never null.
 */
package com.garvarex.troy.routing.domain.model

import java.util.UUID

interface MapItemReferenceResolver {
    fun resolveRoute(id: UUID): NavRoute
}
