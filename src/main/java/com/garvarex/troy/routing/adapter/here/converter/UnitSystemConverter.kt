/*
 * Translates unit systems in both directions between the domain model and the HERE SDK, and the
 * two exhaustive when expressions mirror each other so that a round trip returns the original
 * value.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.garvarex.troy.routing.domain.model.UnitSystem
import com.garvarex.troy.routing.utils.Converter
import com.here.sdk.core.UnitSystem as HereUnitSystem

internal class UnitSystemConverter : Converter<UnitSystem, HereUnitSystem> {
    override fun convertInbound(outerType: HereUnitSystem): UnitSystem = when (outerType) {
        HereUnitSystem.METRIC -> UnitSystem.Metric
        // HERE's US imperial maps to the domain's Imperial and UK imperial maps to British, so
        // convertOutbound must keep the same pairing.
        HereUnitSystem.IMPERIAL_US -> UnitSystem.Imperial
        HereUnitSystem.IMPERIAL_UK -> UnitSystem.British
    }

    override fun convertOutbound(innerType: UnitSystem): HereUnitSystem = when (innerType) {
        UnitSystem.Metric -> HereUnitSystem.METRIC
        UnitSystem.Imperial -> HereUnitSystem.IMPERIAL_US
        UnitSystem.British -> HereUnitSystem.IMPERIAL_UK
    }
}
