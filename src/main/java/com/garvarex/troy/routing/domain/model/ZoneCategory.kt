/*
 * Fixed set of three categories that a zone can belong to.
 */
package com.garvarex.troy.routing.domain.model

enum class ZoneCategory {
    ENVIRONMENTAL,
    VIGNETTE,
    CONGESTION_PRICING
}
