/*
 * Holds one session UUID, made on the first current call and kept until end clears it; the next
 * current call then makes a new one.
 */
package com.garvarex.troy.routing.domain.types

import java.util.UUID

class SessionUuidManager {
    private var uuid: UUID? = null

    fun hasCurrent(): Boolean = uuid != null

    fun current(): UUID {
        val value = uuid
        if (value != null) {
            return value
        }

        val new = UUID.randomUUID()
        uuid = new

        return new
    }

    fun end() {
        uuid = null
    }

}
