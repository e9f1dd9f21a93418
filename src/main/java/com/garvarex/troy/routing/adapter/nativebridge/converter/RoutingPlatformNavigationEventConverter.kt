/*
 * Turns each routing NavigationEvent into a React Native ReadableMap for the JavaScript side.
 * convertOutbound creates one map and writes a "type" discriminator. It then adds the fields of
 * the matched event subtype, passing coordinates, route configuration and enum-like values to the
 * helper converters it owns. Route events, warnings and driver notifications also get a second
 * discriminator under their own key. After the per-type branch, session and route UUIDs are added
 * for any event that implements WithNavSession or WithNavRoute.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.NavSessionType
import com.garvarex.troy.routing.domain.model.NavigationEvent
import com.garvarex.troy.routing.domain.model.NavigationWarning
import com.garvarex.troy.routing.domain.model.RailwayCrossingNotification
import com.garvarex.troy.routing.domain.model.RouteEvent
import com.garvarex.troy.routing.domain.model.TruckRestrictionHeightNotification
import com.garvarex.troy.routing.domain.model.TruckRestrictionLengthNotification
import com.garvarex.troy.routing.domain.model.TruckRestrictionWidthNotification
import com.garvarex.troy.routing.domain.model.WithNavRoute
import com.garvarex.troy.routing.domain.model.WithNavSession
import com.garvarex.troy.routing.utils.Converter

/**
 * Only convertOutbound is overridden here. Every key and type string it writes comes from the
 * companion constants, except the driver notification reasons.
 */
class RoutingPlatformNavigationEventConverter : Converter<NavigationEvent, ReadableMap> {

    /**
     * The helper converters are created once per instance and reused on every call, and the class
     * keeps no other state between conversions.
     */
    private val gpsCoordinateConverter = GPSCoordinateConverter()
    private val routeConfigurationConverter = RouteConfigurationConverter()
    private val routeCalculationReasonConverter = RouteCalculationReasonConverter()
    private val distanceTypeConverter = DistanceTypeConverter()
    private val protectionLevelConverter = RailwayCrossingProtectionLevelConverter()
    private val dimensionRestrictionTypeConverter = DimensionRestrictionTypeConverter()
    private val driverNavigationNotificationReasonConverter = DriverNavigationNotificationReasonConverter()

    override fun convertOutbound(innerType: NavigationEvent): ReadableMap {
        // A new map is created on every call, so each returned map stands apart from earlier
        // results.
        val map = Arguments.createMap()
        when (innerType) {
            is NavigationEvent.TTS -> {
                // For example, a TTS event with text "Turn left" yields {type: "tts", text: "Turn
                // left"}.
                map.putString(TYPE_KEY, TTS_TYPE)
                map.putString(TEXT_KEY, innerType.text)
            }
            is NavigationEvent.LocationDeparted -> {
                // UUIDs are sent as strings through toString, because a ReadableMap holds no UUID
                // type.
                map.putString(TYPE_KEY, LOCATION_DEPARTURE_TYPE)
                map.putString(NAV_SESSION_UUID_KEY, innerType.navSessionUuid.toString())
                map.putString(NAV_ROUTE_UUID_KEY, innerType.navRouteUuid.toString())
                // location is optional. When it is null, the location key is left out rather than
                // written as null.
                innerType.location?.let {
                    val location = gpsCoordinateConverter.convertOutbound(it)
                    map.putMap(LOCATION_KEY, location)
                }
            }
            is NavigationEvent.DestinationReached -> {
                map.putString(TYPE_KEY, DESTINATION_REACHED_TYPE)
                map.putString(NAV_SESSION_UUID_KEY, innerType.navSessionUuid.toString())
            }
            is NavigationEvent.RerouteInitiated -> {
                map.putString(TYPE_KEY, REROUTE_INITIATED_TYPE)
            }
            is NavigationEvent.NavSessionCreated -> {
                map.putString(TYPE_KEY, NAV_SESSION_CREATED_TYPE)
                // This when is an expression, so it must cover every NavSessionType, and a new
                // session type will not compile until it is given a string here. For example,
                // Routing gives navSessionType "routing" and NonRouting gives "nonRouting".
                map.putString(TYPE_OF_SESSION_KEY, when (innerType.navSessionType) {
                    NavSessionType.Routing -> ROUTING_NAV_SESSION_TYPE
                    NavSessionType.NonRouting -> NON_ROUTING_NAV_SESSION_TYPE
                })
            }
            is NavigationEvent.NavSessionCompleted -> {
                map.putString(TYPE_KEY, NAV_SESSION_COMPLETED_TYPE)
                map.putString(PREVIOUS_STATE_NAME_KEY, innerType.previousStateName)
            }
            is NavigationEvent.RouteCalculationFailure -> {
                map.putString(TYPE_KEY, ROUTE_CALCULATION_FAILURE_TYPE)

                // On failure, waypoints may be null, and then the waypoints key is omitted. A
                // non-null empty list still writes an empty array.
                if (innerType.failure.waypoints != null) {
                    val waypointsArray = Arguments.createArray()
                    innerType.failure.waypoints?.forEach {
                        val gps = gpsCoordinateConverter.convertOutbound(it)
                        waypointsArray.pushMap(gps)
                    }
                    map.putArray(WAYPOINTS_KEY, waypointsArray)
                }

                // routeConfiguration is optional too. When it is null, no key is written and no
                // null entry appears.
                if (innerType.failure.routeConfiguration != null) {
                    map.putMap(ROUTE_CONFIGURATION_KEY, routeConfigurationConverter.convertOutbound(innerType.failure.routeConfiguration))
                }
                // calculationReason is always written, turned into a string by
                // routeCalculationReasonConverter.
                map.putString(CALCULATION_REASON_KEY, routeCalculationReasonConverter.convertOutbound(innerType.failure.calculationReason))
                map.putString(FAILURE_REASON_KEY, innerType.failure.failureReason)
            }
            is NavigationEvent.RouteCalculationSuccess -> {
                map.putString(TYPE_KEY, ROUTE_CALCULATION_SUCCESS_TYPE)
                // On success, waypoints is never null, so the array is always written, even when
                // it is empty. Points keep their list order because each is pushed in turn.
                val waypointsArray = Arguments.createArray()
                innerType.success.waypoints.forEach {
                    val gps = gpsCoordinateConverter.convertOutbound(it)
                    waypointsArray.pushMap(gps)
                }
                map.putArray(WAYPOINTS_KEY, waypointsArray)
                if (innerType.success.routeConfiguration != null) {
                    map.putMap(ROUTE_CONFIGURATION_KEY, routeConfigurationConverter.convertOutbound(innerType.success.routeConfiguration))
                }
                map.putString(CALCULATION_REASON_KEY, routeCalculationReasonConverter.convertOutbound(innerType.success.calculationReason))
                // Distance and time are sent as ints. For example, a 12500 m, 18 min route gives
                // totalDistanceMeters 12500 and totalTimeMin 18.
                map.putInt(TOTAL_DISTANCE_METERS_KEY, innerType.success.totalDistanceMeters)
                map.putInt(TOTAL_TIME_MIN_KEY, innerType.success.totalTimeMin)
            }
            is NavigationEvent.GenericRouteEvent -> {
                // The outer type stays "genericRouteEvent", and the concrete route event is named
                // under genericRouteEventType, so a reader must check both keys.
                map.putString(TYPE_KEY, GENERIC_ROUTE_EVENT_TYPE)

                when (innerType.event) {
                    is RouteEvent.FasterRouteProposed -> {
                        map.putString(GENERIC_ROUTE_EVENT_TYPE_KEY, FASTER_ROUTE_PROPOSED_TYPE)
                        map.putInt(ETA_DIFFERENCE_SECONDS_KEY, innerType.event.etaDifferenceSeconds)
                        map.putInt(DISTANCE_DIFFERENCE_METERS_KEY, innerType.event.distanceDifferenceMeters)
                    }
                    is RouteEvent.RouteChoice -> {
                        map.putString(GENERIC_ROUTE_EVENT_TYPE_KEY, ROUTE_CHOICE_TYPE)
                        map.putBoolean(ACCEPTED_KEY, innerType.event.accepted)
                    }

                    is RouteEvent.TrafficRefresh -> {
                        // Traffic refresh reports wasSuccessful together with errorMsg. Both are
                        // written for every refresh, whatever the outcome.
                        map.putString(GENERIC_ROUTE_EVENT_TYPE_KEY, TRAFFIC_REFRESH_TYPE)
                        map.putBoolean(WAS_SUCCESSFUL_KEY, innerType.event.wasSuccessful)
                        map.putString(ERROR_MSG_KEY, innerType.event.errorMsg)
                    }
                }
            }
            is NavigationEvent.NavigationWarningEvent -> {
                // Warnings follow the same two-level pattern as route events. The concrete kind
                // goes under the key "warningType".
                map.putString(TYPE_KEY, NAVIGATION_WARNING_EVENT_TYPE)

                when (innerType.warning) {
                    is NavigationWarning.RailwayCrossingAlert -> {
                        map.putString(NAVIGATION_WARNING_EVENT_TYPE_KEY, RAILWAY_CROSSING_ALERT_TYPE)
                        // The distance is sent as a double, and the protection level and distance
                        // type are turned into strings by their own converters.
                        map.putDouble(DISTANCE_TO_METERS_KEY, innerType.warning.distanceToMeters)
                        map.putString(PROTECTION_LEVEL_KEY, protectionLevelConverter.convertOutbound(innerType.warning.crossingProtectionLevel))
                        map.putString(DISTANCE_TYPE_KEY, distanceTypeConverter.convertOutbound(innerType.warning.distanceType))
                    }
                }
            }
            is NavigationEvent.DriverNavigationNotification -> {
                map.putString(TYPE_KEY, DRIVER_NOTIFICATION_TYPE)
                // active and timestamp are written for every driver notification before the
                // subtype adds its reason and sizes. timestamp is sent as a long.
                map.putBoolean(NOTIFICATION_ACTIVE_KEY, innerType.notification.active)
                map.putLong(TIMESTAMP_KEY, innerType.notification.timestamp)

                when (innerType.notification) {
                    is RailwayCrossingNotification -> {
                        val reason = innerType.notification.reason

                        // The reason strings here are literals, not companion constants, so the
                        // JavaScript side depends on these exact spellings. "railwayCrossing" has
                        // the same text as RAILWAY_CROSSING_ALERT_TYPE but sits under the "reason"
                        // key.
                        map.putString(NOTIFICATION_REASON_KEY, "railwayCrossing")
                        map.putDouble(DISTANCE_TO_METERS_KEY, reason.distanceToMeters)
                    }

                    is TruckRestrictionHeightNotification -> {
                        val reason = innerType.notification.reason

                        map.putString(NOTIFICATION_REASON_KEY, "truckRestrictionHeight")
                        map.putDouble(DISTANCE_TO_METERS_KEY, reason.distanceToMeters)
                        // Restriction sizes are doubles in centimeters. For example, a 410.0 cm
                        // height limit gives heightCentimeters 410.0 next to its distanceToMeters.
                        map.putDouble(HEIGHT_CENTIMETERS_KEY, reason.heightCentimeters)
                    }

                    is TruckRestrictionWidthNotification -> {
                        val reason = innerType.notification.reason

                        map.putString(NOTIFICATION_REASON_KEY, "truckRestrictionWidth")
                        map.putDouble(DISTANCE_TO_METERS_KEY, reason.distanceToMeters)
                        map.putDouble(WIDTH_CENTIMETERS_KEY, reason.widthCentimeters)
                    }

                    is TruckRestrictionLengthNotification -> {
                        val reason = innerType.notification.reason

                        map.putString(NOTIFICATION_REASON_KEY, "truckRestrictionLength")
                        map.putDouble(DISTANCE_TO_METERS_KEY, reason.distanceToMeters)
                        map.putDouble(LENGTH_CENTIMETERS_KEY, reason.lengthCentimeters)
                    }
                }
            }
            // SimulatedRoutingBegan is matched by equality, without `is`, and it adds nothing
            // beyond its type.
            NavigationEvent.SimulatedRoutingBegan -> {
                map.putString(TYPE_KEY, SIMULATED_ROUTING_BEGAN_TYPE)
            }
        }

        (innerType as? WithNavSession)?.navSessionUuid?.toString()?.let { uuidStr ->
            map.putString(NAV_SESSION_UUID_KEY, uuidStr)
        }
        (innerType as? WithNavRoute)?.navRouteUuid?.toString()?.let { uuidStr ->
            map.putString(NAV_ROUTE_UUID_KEY, uuidStr)
        }
        // Before this return, any event implementing WithNavSession or WithNavRoute with a
        // non-null UUID has that UUID written under navSessionUuid or navRouteUuid. Those writes
        // come after the when, so they replace any value a branch wrote under the same key. A null
        // UUID leaves the key as the branch left it, or absent.
        return map
    }

    companion object
    {
        // The keys are public constants, so other code can read the produced maps using the same
        // names.
        const val TYPE_KEY = "type"
        const val TEXT_KEY = "text"
        const val NAV_SESSION_UUID_KEY = "navSessionUuid"
        const val NAV_ROUTE_UUID_KEY = "navRouteUuid"
        const val LOCATION_KEY = "location"
        const val PREVIOUS_STATE_NAME_KEY = "previousStateName"
        const val TOTAL_DISTANCE_METERS_KEY = "totalDistanceMeters"
        const val TOTAL_TIME_MIN_KEY = "totalTimeMin"
        // The constant name differs from its value: the key actually written is "navSessionType".
        const val TYPE_OF_SESSION_KEY = "navSessionType"
        const val WAS_SUCCESSFUL_KEY = "wasSuccessful"
        const val ERROR_MSG_KEY = "errorMsg"
        const val GENERIC_ROUTE_EVENT_TYPE_KEY = "genericRouteEventType"
        const val FAILURE_REASON_KEY = "failureReason"
        const val WAYPOINTS_KEY = "waypoints"
        const val ROUTE_CONFIGURATION_KEY = "routeConfiguration"
        const val CALCULATION_REASON_KEY = "calculationReason"
        const val ACCEPTED_KEY = "accepted"
        const val ETA_DIFFERENCE_SECONDS_KEY = "etaDifferenceSeconds"
        const val DISTANCE_DIFFERENCE_METERS_KEY = "distanceDifferenceMeters"
        // The written key text is "warningType", not the constant's name.
        const val NAVIGATION_WARNING_EVENT_TYPE_KEY = "warningType"
        const val DISTANCE_TO_METERS_KEY = "distanceToMeters"
        const val PROTECTION_LEVEL_KEY = "protectionLevel"
        const val DISTANCE_TYPE_KEY = "distanceType"
        const val NOTIFICATION_ACTIVE_KEY = "active"
        const val NOTIFICATION_REASON_KEY = "reason"
        const val TIMESTAMP_KEY = "timestamp"
        const val HEIGHT_CENTIMETERS_KEY = "heightCentimeters"
        const val WIDTH_CENTIMETERS_KEY = "widthCentimeters"
        const val LENGTH_CENTIMETERS_KEY = "lengthCentimeters"
        const val VALUES_KEY = "values"

        // Event Types
        const val NAV_SESSION_CREATED_TYPE = "navSessionCreated"
        const val LOCATION_DEPARTURE_TYPE = "locationDeparted"
        const val DESTINATION_REACHED_TYPE = "destinationReached"
        const val REROUTE_INITIATED_TYPE = "rerouteInitiated"
        const val NAV_SESSION_COMPLETED_TYPE = "navSessionCompleted"
        const val TTS_TYPE = "tts"
        const val ROUTE_CALCULATION_FAILURE_TYPE = "routeCalculationFailure"
        const val ROUTE_CALCULATION_SUCCESS_TYPE = "routeCalculationSuccess"
        const val GENERIC_ROUTE_EVENT_TYPE = "genericRouteEvent"
        const val NAVIGATION_WARNING_EVENT_TYPE = "navigationWarning"
        const val DRIVER_NOTIFICATION_TYPE = "driverNavigationNotification"
        const val SIMULATED_ROUTING_BEGAN_TYPE = "simulatedRoutingBegan"

        // Nav session types
        const val ROUTING_NAV_SESSION_TYPE = "routing"
        const val NON_ROUTING_NAV_SESSION_TYPE = "nonRouting"

        // Generic route event types
        const val TRAFFIC_REFRESH_TYPE = "trafficRefresh"
        const val ROUTE_CHOICE_TYPE = "routeChoice"
        const val FASTER_ROUTE_PROPOSED_TYPE = "fasterRouteProposed"

        // Navigation warning event types
        const val RAILWAY_CROSSING_ALERT_TYPE = "railwayCrossing"
    }
}
