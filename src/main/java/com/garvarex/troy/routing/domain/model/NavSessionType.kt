/*
 * Names the two kinds of navigation session: routing or non-routing.
 */
package com.garvarex.troy.routing.domain.model

enum class NavSessionType {
    Routing,
    NonRouting
}
