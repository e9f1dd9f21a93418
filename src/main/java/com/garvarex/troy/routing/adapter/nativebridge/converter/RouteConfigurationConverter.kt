/*
 * Converts route configurations between the domain model and React Native bridge maps, using a
 * "type" string to pick the car, truck or bus variant. Inbound reads that string and passes the
 * whole map to the matching variant converter. Outbound writes the type first and then merges the
 * variant converter's map into the same map, so one flat map carries both.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.BusRouteConfiguration
import com.garvarex.troy.routing.domain.model.CarRouteConfiguration
import com.garvarex.troy.routing.domain.model.RouteConfiguration
import com.garvarex.troy.routing.domain.model.TruckRouteConfiguration
import com.garvarex.troy.routing.utils.Converter

class RouteConfigurationConverter : Converter<RouteConfiguration, ReadableMap> {
    companion object {
        const val TYPE_KEY = "type"
        const val CAR_TYPE = "car"
        const val TRUCK_TYPE = "truck"
        const val BUS_TYPE = "bus"
    }

    /**
     * One converter per variant is created with this instance and reused for every call in both
     * directions.
     */
    private val carRouteConfigurationConverter = CarRouteConfigurationConverter()
    private val truckRouteConfigurationConverter = TruckRouteConfigurationConverter()
    private val busRouteConfigurationConverter = BusRouteConfigurationConverter()

    override fun convertInbound(outerType: ReadableMap): RouteConfiguration {
        val type = outerType.getString(TYPE_KEY)
        // The variant converter gets the original map, type key included. An unrecognised type
        // string throws a plain Throwable naming the value, e.g. "Type boat not found".
        return when (type) {
            CAR_TYPE -> carRouteConfigurationConverter.convertInbound(outerType)
            TRUCK_TYPE -> truckRouteConfigurationConverter.convertInbound(outerType)
            BUS_TYPE -> busRouteConfigurationConverter.convertInbound(outerType)
            else -> throw Throwable("Type $type not found")
        }
    }

    override fun convertOutbound(innerType: RouteConfiguration): ReadableMap {
        return Arguments.createMap().apply {
            when (innerType) {
                is CarRouteConfiguration -> {
                    putString(TYPE_KEY, CAR_TYPE)
                    // merge copies the variant's keys into this map after the type key is written.
                    // A variant key also named "type" would replace the discriminator.
                    merge(carRouteConfigurationConverter.convertOutbound(innerType))
                }
                is TruckRouteConfiguration -> {
                    putString(TYPE_KEY, TRUCK_TYPE)
                    merge(truckRouteConfigurationConverter.convertOutbound(innerType))
                }
                is BusRouteConfiguration -> {
                    putString(TYPE_KEY, BUS_TYPE)
                    merge(busRouteConfigurationConverter.convertOutbound(innerType))
                }
            }
        }
    }
}
