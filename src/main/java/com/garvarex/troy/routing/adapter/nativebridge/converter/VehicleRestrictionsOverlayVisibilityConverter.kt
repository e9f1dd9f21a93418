/*
 * Converts a nullable React Native map into a VehicleRestrictionsOverlayVisibility, choosing the
 * variant from the "type" entry. For the truck variant it passes the nested specification,
 * hazardous materials list and tunnel category to three child converters, which it creates once
 * and reuses on every call. A null map means the overlay is off.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.adapter.nativebridge.util.mapStr
import com.garvarex.troy.routing.domain.model.VehicleRestrictionsOverlayVisibility
import com.garvarex.troy.routing.utils.Converter

class VehicleRestrictionsOverlayVisibilityConverter :
    Converter<VehicleRestrictionsOverlayVisibility, ReadableMap?> {

    private val truckSpecificationConverter = TruckSpecificationConverter()
    private val hazardousMaterialTypeConverter = HazardousMaterialTypeConverter()
    private val tunnelCategoryConverter = TunnelCategoryConverter()

    /**
     * A null input returns Disabled rather than failing, so callers can pass an absent setting
     * straight through.
     */
    override fun convertInbound(outerType: ReadableMap?): VehicleRestrictionsOverlayVisibility {
        if (outerType == null) {
            return VehicleRestrictionsOverlayVisibility.Disabled
        }
        // Every `!!` here turns a missing or null entry into an exception, so a TruckEnabled value
        // is never built with missing parts.
        return when (outerType.getString(TYPE_KEY)!!) {
            DISABLED_TYPE -> VehicleRestrictionsOverlayVisibility.Disabled
            TRUCK_ENABLED_TYPE -> VehicleRestrictionsOverlayVisibility.TruckEnabled(
                specification = truckSpecificationConverter.convertInbound(
                    outerType.getMap(SPECIFICATION_KEY)!!
                ),
                hazardousMaterials = outerType.getArray(HAZARDOUS_MATERIALS_KEY)!!.mapStr {
                    // Each hazardous materials entry is converted as a string, so the array must
                    // hold strings only.
                    hazardousMaterialTypeConverter.convertInbound(it)
                },
                tunnelCategory = tunnelCategoryConverter.convertInbound(
                    outerType.getString(TUNNEL_CATEGORY_KEY)!!
                )
            )
            else -> throw IllegalArgumentException("Unknown VehicleRestrictionsOverlayVisibility type")
        }
    }

    companion object {
        const val TYPE_KEY = "type"
        const val DISABLED_TYPE = "disabled"
        const val TRUCK_ENABLED_TYPE = "truckEnabled"
        const val SPECIFICATION_KEY = "specification"
        const val HAZARDOUS_MATERIALS_KEY = "hazardousMaterials"
        const val TUNNEL_CATEGORY_KEY = "tunnelCategory"
    }

}
