/*
 * Turns the bridge's lowercase unit-system names into UnitSystem values through a fixed when. Only
 * the inbound direction is written here.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.garvarex.troy.routing.domain.model.UnitSystem
import com.garvarex.troy.routing.utils.Converter

class UnitSystemConverter : Converter<UnitSystem, String> {

    override fun convertInbound(outerType: String): UnitSystem {
        return when(outerType) {
            METRIC_UNITS_NAME ->  UnitSystem.Metric
            IMPERIAL_UNITS_NAME ->  UnitSystem.Imperial
            BRITISH_UNITS_NAME -> UnitSystem.British
            else -> throw Throwable("Unknown unit system $outerType")
        }
    }

    companion object {
        const val METRIC_UNITS_NAME = "metric"
        const val IMPERIAL_UNITS_NAME = "imperial"
        const val BRITISH_UNITS_NAME = "british"
    }
}
