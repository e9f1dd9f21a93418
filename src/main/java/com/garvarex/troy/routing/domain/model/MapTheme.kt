/*
 * Lists the three map styles: day, night and satellite.
 */
package com.garvarex.troy.routing.domain.model

enum class MapTheme {
    DAY,
    NIGHT,
    SATELLITE,
}
