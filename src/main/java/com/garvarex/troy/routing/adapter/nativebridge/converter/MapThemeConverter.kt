/*
 * Maps a bridge theme string to MapTheme and accepts upper, title and lower case, with LIGHT and
 * DARK read as DAY and NIGHT. Any other spelling, such as "dAY", throws a Throwable.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.garvarex.troy.routing.domain.model.MapTheme
import com.garvarex.troy.routing.utils.Converter

internal class MapThemeConverter : Converter<MapTheme, String> {
    override fun convertInbound(outerType: String): MapTheme {
        return when (outerType) {
            "DAY", "Day", "day" -> MapTheme.DAY
            "NIGHT", "Night", "night" -> MapTheme.NIGHT
            "SATELLITE", "Satellite", "satellite" -> MapTheme.SATELLITE
            "LIGHT", "Light", "light" -> MapTheme.DAY
            "DARK", "Dark", "dark" -> MapTheme.NIGHT
            else -> throw Throwable("No matching theme.")
        }
    }
}
