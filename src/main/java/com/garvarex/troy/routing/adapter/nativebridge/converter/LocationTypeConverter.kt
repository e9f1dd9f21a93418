/*
 * Maps location types to and from lowercase strings for the bridge.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.garvarex.troy.routing.domain.model.LocationType
import com.garvarex.troy.routing.utils.Converter

class LocationTypeConverter : Converter<LocationType, String> {

    /**
     * Any unrecognized string, including "unknown" itself, falls to the else branch and becomes
     * Unknown, so inbound conversion never throws.
     */
    override fun convertInbound(
        outerType: String
    ) = when (outerType) {
        ADDRESS -> LocationType.Address
        STREET -> LocationType.Street
        POI -> LocationType.POI
        AREA -> LocationType.Area
        else -> LocationType.Unknown
    }

    /**
     * Every case has its own string, so Unknown goes out as "unknown" and comes back as Unknown.
     */
    override fun convertOutbound(innerType: LocationType) = when (innerType) {
        LocationType.Address -> ADDRESS
        LocationType.Area -> AREA
        LocationType.POI -> POI
        LocationType.Street -> STREET
        LocationType.Unknown -> UNKNOWN
    }

    companion object {
        const val UNKNOWN = "unknown"
        const val ADDRESS = "address"
        const val STREET = "street"
        const val AREA = "area"
        const val POI = "poi"
    }
}
