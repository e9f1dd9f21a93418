/*
 * Lists the tunnel categories a truck route can take, including an explicit NONE.
 */
package com.garvarex.troy.routing.domain.model

enum class TunnelCategory {
    NONE,
    B,
    C,
    D,
    E
}
