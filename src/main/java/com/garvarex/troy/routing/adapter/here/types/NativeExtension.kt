/*
 * Exposes values of HERE SDK maneuvers, sections, progress updates, routes and coordinates as
 * top-level extension functions, each of which returns the underlying property unchanged. Callers
 * read these values through the functions rather than the properties, and the functions hold no
 * state, transform nothing and need no particular call order.
 */
package com.garvarex.troy.routing.adapter.here.types

import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.LocalizedTexts
import com.here.sdk.navigation.ManeuverProgress
import com.here.sdk.navigation.SectionProgress
import com.here.sdk.routing.LocalizedRoadNumber
import com.here.sdk.routing.LocalizedRoadNumbers
import com.here.sdk.routing.Maneuver
import com.here.sdk.routing.ManeuverAction
import com.here.sdk.routing.RoadTexts
import com.here.sdk.routing.RoadType
import com.here.sdk.routing.Route
import com.here.sdk.routing.RoutePlace
import com.here.sdk.routing.Section
import com.here.sdk.routing.Signpost
import com.here.time.Duration

fun Maneuver.extAction(): ManeuverAction = action

fun Maneuver.extRoadTexts(): RoadTexts = roadTexts

/**
 * The road type is nullable and passed through as is, so callers must handle a maneuver that
 * reports none.
 */
fun Maneuver.extRoadType(): RoadType? = roadType

fun Maneuver.extNextRoadTexts(): RoadTexts = nextRoadTexts

fun Maneuver.extNextRoadType(): RoadType? = nextRoadType

fun Maneuver.extSignpost(): Signpost? = signpost

fun Maneuver.extExitSignTexts(): LocalizedTexts = exitSignTexts

fun Maneuver.extCoordinates(): GeoCoordinates = coordinates

/**
 * Returns null when the texts have no default value, and no other locale is tried in its place.
 */
fun LocalizedTexts.extDefaultValue(): String? = defaultValue

fun LocalizedRoadNumbers.extDefaultValue(): String? = defaultValue

fun Section.extTrafficDelay(): Duration = trafficDelay

fun Section.extDeparturePlace(): RoutePlace = departurePlace

fun SectionProgress.extRemainingDistanceInMeters(): Int = remainingDistanceInMeters

fun SectionProgress.extRemainingDuration(): Duration = remainingDuration

fun SectionProgress.extTrafficDelay(): Duration = trafficDelay

fun ManeuverProgress.extRemainingDistanceInMeters(): Int = remainingDistanceInMeters

fun ManeuverProgress.extRemainingDuration(): Duration = remainingDuration

/**
 * The index is returned exactly as the SDK reports it and is not checked against the route's
 * maneuver list.
 */
fun ManeuverProgress.extManeuverIndex(): Int = maneuverIndex

fun Route.extLengthInMeters(): Int = lengthInMeters

fun Route.extDuration(): Duration = duration

fun Route.extTrafficDelay(): Duration = trafficDelay

/**
 * Null is passed through when the place carries no original coordinates.
 */
fun RoutePlace.extOriginalCoordinates(): GeoCoordinates? = originalCoordinates

fun LocalizedRoadNumbers.extItems(): List<LocalizedRoadNumber> = items

/**
 * Delegates the whole computation to the SDK's own distance method between the receiver and the
 * argument.
 */
fun GeoCoordinates.extDistanceTo(coordinates: GeoCoordinates): Double = distanceTo(coordinates)
