/*
 * Sealed interface for models carrying navSessionUuid as a UUID.
 */
package com.garvarex.troy.routing.domain.model

import java.util.UUID

sealed interface WithNavSession {
    val navSessionUuid: UUID
}
