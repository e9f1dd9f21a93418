/*
 * Sealed interface for models carrying navRouteUuid as a UUID.
 */
package com.garvarex.troy.routing.domain.model

import java.util.UUID

sealed interface WithNavRoute {
    val navRouteUuid: UUID
}
