/*
 * Turns a domain route configuration into HERE SDK vehicle options. It builds one set of avoidance
 * options (road features, zone categories, excluded countries and areas to avoid) and one set of
 * route options, then chooses the truck, car or bus branch by the configuration's subtype. That
 * branch copies both shared objects into the matching HERE options type, adds the vehicle-specific
 * settings and wraps the result in HEREVehicleOptions. The sub-converters are fields, created once
 * per converter instance and reused on every call.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.here.sdk.core.GeoCircle as HERE_GeoCircle
import com.here.sdk.core.GeoPolygon as HERE_GeoPolygon
import com.here.sdk.routing.AvoidPolygonAreaOptions
import com.here.sdk.routing.AvoidanceOptions
import com.here.sdk.routing.BusOptions
import com.here.sdk.routing.CarOptions
import com.here.sdk.routing.RouteOptions
import com.here.sdk.routing.TruckOptions
import com.garvarex.troy.routing.adapter.here.types.HEREVehicleOptions
import com.garvarex.troy.routing.domain.model.BusRouteConfiguration
import com.garvarex.troy.routing.domain.model.CarRouteConfiguration
import com.garvarex.troy.routing.domain.model.GeoCircle
import com.garvarex.troy.routing.domain.model.GeoPolygon
import com.garvarex.troy.routing.domain.model.RouteConfiguration
import com.garvarex.troy.routing.domain.model.TruckRouteConfiguration
import com.garvarex.troy.routing.utils.Converter

class RouteConfigurationConverter : Converter<RouteConfiguration, HEREVehicleOptions> {

    private val roadFeatureConverter = RoadFeatureConverter()
    private val zoneCategoryConverter = ZoneCategoryConverter()
    private val tunnelCategoryConverter = TunnelCategoryConverter()
    private val hazardousMaterialTypeConverter = HazardousMaterialTypeConverter()
    private val carSpecificationConverter = CarSpecificationConverter()
    private val truckSpecificationConverter = TruckSpecificationConverter()
    private val busSpecificationConverter = BusSpecificationConverter()
    private val routingRegionConverter = RoutingRegionConverter()
    private val gpsCoordinateConverter = GPSCoordinateConverter()

    override fun convertOutbound(innerType: RouteConfiguration): HEREVehicleOptions {

        val avoidanceOptions = AvoidanceOptions().apply {
            roadFeatures = innerType.avoidFeatures.map {
                roadFeatureConverter.convertOutbound(it)
            }
            zoneCategories = innerType.avoidZoneCategories.map {
                zoneCategoryConverter.convertOutbound(it)
            }
            // HERE takes the countries to leave out, so the allowed regions are inverted here:
            // allowing only USA yields every country code except USA.
            countries = routingRegionConverter.convertOutbound(innerType.allowedRoutingRegions)
            // mapNotNull drops any area that is neither a polygon nor a circle, so an unsupported
            // shape is ignored rather than failing the conversion.
            avoidPolygonAreasOptions = innerType.avoidPolygonAreas.mapNotNull {
                when (it) {
                    is GeoPolygon -> {
                        val outer = it.vertices.map {
                            gpsCoordinateConverter.convertOutbound(it)
                        }
                        // A missing innerBoundaries list becomes an empty list of holes, and each
                        // hole ring is converted vertex by vertex.
                        val inner = it.innerBoundaries?.map {
                            it.map { vertex ->
                                gpsCoordinateConverter.convertOutbound(vertex)
                            }
                        }?: listOf()
                        return@mapNotNull AvoidPolygonAreaOptions(
                           HERE_GeoPolygon(outer, inner)
                        )
                    }
                    is GeoCircle -> {
                        // A circle is still sent as a polygon area, because the avoid option only
                        // takes polygons, so the circle goes through the polygon constructor that
                        // accepts a circle.
                        return@mapNotNull AvoidPolygonAreaOptions(
                            HERE_GeoPolygon(
                                HERE_GeoCircle(
                                    gpsCoordinateConverter.convertOutbound(it.center),
                                    it.radiusInMeters
                                )
                            )
                        )
                    }
                    else -> null
                }
            }
        }
        // Route handles and tolls are switched on for every vehicle type, whatever the
        // configuration says; only the speed cap comes from the input.
        val routeOptions = RouteOptions().apply {
            speedCapInMetersPerSecond = innerType.maxSpeedMetersPerSecond
            enableRouteHandle = true
            enableTolls = true
        }

        // This when is an expression with no else branch, so it has to cover every
        // RouteConfiguration subtype; adding a new subtype stops this from compiling until it gets
        // its own branch.
        return when (innerType) {
            is TruckRouteConfiguration -> {
                TruckOptions().apply {
                    // The this qualifier is needed because inside apply the bare name means the
                    // local val built above, and a val can't be assigned.
                    this.avoidanceOptions = avoidanceOptions
                    this.routeOptions = routeOptions
                    linkTunnelCategory = tunnelCategoryConverter.convertOutbound(innerType.tunnelCategory)
                    hazardousMaterials = innerType.hazardousMaterials.map {
                        hazardousMaterialTypeConverter.convertOutbound(it)
                    }
                    truckSpecifications =
                        truckSpecificationConverter.convertOutbound(innerType.specification)
                }.run { HEREVehicleOptions.Truck(this) }
            }
            is CarRouteConfiguration -> {
                CarOptions().apply {
                    this.avoidanceOptions = avoidanceOptions
                    this.routeOptions = routeOptions
                    carSpecifications =
                        carSpecificationConverter.convertOutbound(innerType.specification)
                }.run { HEREVehicleOptions.Car(this) }
            }
            is BusRouteConfiguration -> {
                BusOptions().apply {
                    this.avoidanceOptions = avoidanceOptions
                    this.routeOptions = routeOptions
                    busSpecifications =
                        busSpecificationConverter.convertOutbound(innerType.specification)
                }.run { HEREVehicleOptions.Bus(this) }
            }
        }
    }
}
