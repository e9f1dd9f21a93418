/*
 * Maps HERE place types to domain location types. Streets and intersections both become Street,
 * and any other unlisted place type becomes Unknown.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.here.sdk.search.PlaceType
import com.garvarex.troy.routing.domain.model.LocationType
import com.garvarex.troy.routing.utils.Converter

internal class LocationTypeConverter : Converter<LocationType, PlaceType> {

    override fun convertInbound(outerType: PlaceType): LocationType {
        return when (outerType) {
            PlaceType.POI -> LocationType.POI
            PlaceType.ADDRESS -> LocationType.Address
            PlaceType.AREA -> LocationType.Area
            PlaceType.STREET, PlaceType.INTERSECTION -> LocationType.Street
            else -> LocationType.Unknown
        }
    }
}
