/*
 * Builds HERE SDK map drawing and camera helpers. Each draw function returns a function that takes
 * a MapView, adds polylines or a marker to its scene, and returns a clean-up lambda that removes
 * exactly what it added, so a caller must keep that lambda to undo the drawing. drawRoute lays a
 * base path and then traffic overlays, which createTrafficSectionPolylines splits by delay level.
 * The camera helpers build linear MapCameraAnimations: 650 ms for pans and 300 ms for bearing or
 * tracking updates. The ViewArea helpers turn normalized screen areas into principal points and
 * pixel padding rectangles.
 */
package com.garvarex.troy.routing.adapter.here.util

import com.here.sdk.animation.Easing
import com.here.sdk.animation.EasingFunction
import com.here.sdk.core.Anchor2D
import com.here.sdk.core.Color
import com.here.sdk.core.GeoBox
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.GeoCoordinatesUpdate
import com.here.sdk.core.GeoOrientationUpdate
import com.here.sdk.core.GeoPolyline
import com.here.sdk.core.Location
import com.here.sdk.core.Point2D
import com.here.sdk.core.Rectangle2D
import com.here.sdk.core.Size2D
import com.here.sdk.mapview.ImageFormat
import com.here.sdk.mapview.LineCap
import com.here.sdk.mapview.MapCamera
import com.here.sdk.mapview.MapCameraAnimation
import com.here.sdk.mapview.MapCameraAnimationFactory
import com.here.sdk.mapview.MapCameraUpdateFactory
import com.here.sdk.mapview.MapImage
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapMeasure
import com.here.sdk.mapview.MapMeasureDependentRenderSize
import com.here.sdk.mapview.MapPolyline
import com.here.sdk.mapview.MapView
import com.here.sdk.mapview.RenderSize
import com.here.sdk.routing.TrafficOnSection
import com.here.time.Duration
import com.garvarex.troy.routing.adapter.here.converter.toGeoCoordinate
import com.garvarex.troy.routing.adapter.here.types.geoOrientationUpdate
import com.garvarex.troy.routing.adapter.here.types.mapMeasure
import com.garvarex.troy.routing.constants.GarvarexColors
import com.garvarex.troy.routing.constants.GarvarexDrawables
import com.garvarex.troy.routing.domain.model.MapViewState
import com.garvarex.troy.routing.domain.model.NavRoute
import com.garvarex.troy.routing.domain.model.TrafficDelayLevel
import com.garvarex.troy.routing.domain.model.ViewArea
import kotlin.math.roundToLong

/**
 * The pin is rendered at base size times scale: 72*2.25 = 162 px wide and 77*2.25 = 173.25,
 * rounded to 173 px high.
 */
private const val PIN_BASE_WIDTH = 72
private const val PIN_BASE_HEIGHT = 77
private const val PIN_SCALE_FACTOR = 2.25
/**
 * One width is shared by the plain path, the route path and the route traffic polylines, so
 * traffic overlays exactly cover the route line.
 */
private const val PATH_LINE_WIDTH_IN_PIXELS = 20.0

/**
 * Curried builder: the coordinates and color are fixed now, and the returned function adds one
 * solid, round-capped polyline to the given MapView and returns a lambda that removes it.
 */
fun drawPath(
    coordinates: List<GeoCoordinates>,
    color: Color,
) = { mapView: MapView ->
    val line = MapPolyline.SolidRepresentation(
        MapMeasureDependentRenderSize(
            RenderSize.Unit.PIXELS,
            PATH_LINE_WIDTH_IN_PIXELS
        ),
        color,
        LineCap.ROUND
    )
    val geo = GeoPolyline(coordinates)
    val polyline = MapPolyline(geo, line).apply {
        // Order 0 keeps this line beneath traffic polylines, which drawRoute draws at order 1.
        drawOrder = 0
    }

    mapView.mapScene.addMapPolyline(polyline);

    // Return clean-up function
    {
        mapView.mapScene.removeMapPolyline(polyline)
        Unit
    }
}

/**
 * Null and every level other than Blocked, Severe and Moderate fall back to the same translucent
 * blue as the default route path, so those spans blend into the base line.
 */
private fun getColor(trafficLevel: TrafficDelayLevel?): Color {
    return when (trafficLevel) {
        TrafficDelayLevel.Blocked -> GarvarexColors.TRANSPARENT_BLACK.asHEREColor
        TrafficDelayLevel.Severe -> GarvarexColors.TRANSPARENT_TRAFFIC_SEVERE.asHEREColor
        TrafficDelayLevel.Moderate -> GarvarexColors.TRANSPARENT_TRAFFIC_MODERATE.asHEREColor
        else -> GarvarexColors.TRANSPARENT_BLUE.asHEREColor
    }
}

/**
 * Returns a MapView consumer that draws the full route geometry, then any traffic overlays, and
 * hands back a clean-up that removes every polyline recorded in mapPolylines.
 */
fun drawRoute(route: NavRoute, solidColor: Color? = null): (MapView) -> () -> Unit {
    return { mapView: MapView ->
        val routePathColor = solidColor ?: GarvarexColors.TRANSPARENT_BLUE.asHEREColor
        // Polylines to remove on clean-up
        val mapPolylines = mutableListOf<MapPolyline>()
        // Any Throwable while drawing yields a clean-up of what was added so far instead of
        // propagating, so callers always receive a callable function.
        try {
            // Draw route path
            run {
                val line = MapPolyline.SolidRepresentation(
                    MapMeasureDependentRenderSize(
                        RenderSize.Unit.PIXELS,
                        PATH_LINE_WIDTH_IN_PIXELS
                    ),
                    routePathColor,
                    LineCap.ROUND
                )
                val polyline = MapPolyline(route.hereRoute.geometry, line).apply {
                    drawOrder = 0
                }
                mapView.mapScene.addMapPolyline(polyline)
                // Each polyline is recorded right after it is added, so the clean-up removes
                // exactly the polylines that reached the scene.
                mapPolylines.add(polyline)
            }

            // Draw traffic path
            route.hereTrafficOverride?.trafficSections?.forEach { trafficSection ->
                createTrafficSectionPolylines(trafficSection, PATH_LINE_WIDTH_IN_PIXELS.toFloat(), 1).forEach { polyline ->
                    mapView.mapScene.addMapPolyline(polyline)
                    // Traffic polylines are built with draw order 1, which places them above the
                    // base path at order 0.
                    mapPolylines.add(polyline)
                }
            };

            // Return clean-up function
            {
                mapPolylines.forEach { mapView.mapScene.removeMapPolyline(it) }
            }
        } catch (e: Throwable) {
            { mapPolylines.forEach { mapView.mapScene.removeMapPolyline(it) } }
        }
    }
}

/**
 * Walks the spans in order and merges consecutive spans of the same delay level into one polyline,
 * starting a new one at each span whose level changes. Example with 10 geometry points and spans
 * at offsets 0, 3, 5 and 8 with levels A, A, B, B: the span at 5 closes points 0..5 in A's color,
 * and the last polyline covers points 5..9 in B's color. An empty span list makes first() throw,
 * which drawRoute catches.
 */
fun createTrafficSectionPolylines(
    trafficOnSection: TrafficOnSection,
    widthInPixels: Float,
    drawOrder: Int
): List<MapPolyline> {
    val polylines = mutableListOf<MapPolyline>()
    var segmentStartIndex = 0
    // Seeding from the first span means the first span never causes a split.
    var segmentLevel = TrafficDelayLevel.fromTrafficJamFactor(trafficOnSection.trafficSpans.first().jamFactor)

    trafficOnSection.trafficSpans.forEach { trafficSpan ->
        val newLevel = TrafficDelayLevel.fromTrafficJamFactor(trafficSpan.jamFactor)

        if (segmentLevel != newLevel) {
            // Draw current polyline up to this span
            val segmentEndIndex = trafficSpan.trafficSectionPolylineOffset
            val trafficPolyline = MapPolyline(
                GeoPolyline(trafficOnSection.geometry.subList(segmentStartIndex, segmentEndIndex + 1)),
                MapPolyline.SolidRepresentation(
                    MapMeasureDependentRenderSize(RenderSize.Unit.PIXELS, widthInPixels.toDouble()),
                    getColor(segmentLevel),
                    LineCap.ROUND
                )
            ).apply {
                this.drawOrder = drawOrder
            }
            polylines.add(trafficPolyline)

            // Start a new segment from this span's end point
            segmentStartIndex = segmentEndIndex
            segmentLevel = newLevel
        }
    }

    // Draw the last segment
    val lastPolyline = MapPolyline(
        GeoPolyline(trafficOnSection.geometry.subList(segmentStartIndex, trafficOnSection.geometry.size)),
        MapPolyline.SolidRepresentation(
            MapMeasureDependentRenderSize(RenderSize.Unit.PIXELS, widthInPixels.toDouble()),
            getColor(segmentLevel),
            LineCap.ROUND
        )
    ).apply {
        this.drawOrder = drawOrder
    }
    polylines.add(lastPolyline)

    return polylines
}

/**
 * Returns a MapView consumer that adds the destination SVG marker and a clean-up that removes it.
 * Anchor (0.5, 0.7) places the point 70% down the image, centered horizontally, on the coordinate.
 */
fun drawBasicPin(geoCoordinates: GeoCoordinates) = { mapView: MapView ->
    // Define image used to draw location (pin). (PNG/SVG supported)
    val mapImage = MapImage(
        GarvarexDrawables.DESTINATION_PIN.toByteArray(),
        ImageFormat.SVG,
        (PIN_BASE_WIDTH * PIN_SCALE_FACTOR).roundToLong(),
        (PIN_BASE_HEIGHT * PIN_SCALE_FACTOR).roundToLong(),
    )
    val mapMarker = MapMarker(geoCoordinates, mapImage, Anchor2D(0.5, 0.7)) // anchor point

    // Add location into a map scene.
    mapView.mapScene.addMapMarker(mapMarker);

    // Return clean-up function
    {
        mapView.mapScene.removeMapMarker(mapMarker)
        Unit
    }
}

/**
 * Same as drawBasicPin, with the same size and anchor, but uses the POI mask SVG.
 */
fun drawPOIMaskPin(geoCoordinates: GeoCoordinates) = { mapView: MapView ->
    // Define image used to draw location (pin). (PNG/SVG supported)
    val mapImage = MapImage(
        GarvarexDrawables.POI_MASK_PIN.toByteArray(),
        ImageFormat.SVG,
        (PIN_BASE_WIDTH * PIN_SCALE_FACTOR).roundToLong(),
        (PIN_BASE_HEIGHT * PIN_SCALE_FACTOR).roundToLong(),
    )
    val mapMarker = MapMarker(geoCoordinates, mapImage, Anchor2D(0.5, 0.7)) // anchor point

    // Add location into a map scene.
    mapView.mapScene.addMapMarker(mapMarker);

    // Return clean-up function
    {
        mapView.mapScene.removeMapMarker(mapMarker)
        Unit
    }
}

/**
 * Moves the camera at once, without animation, to the target, orientation and measure derived from
 * the MapViewState.
 */
fun MapCamera.lookAt(mapViewState: MapViewState) {
    this.lookAt(
        mapViewState.target.toGeoCoordinate(),
        mapViewState.geoOrientationUpdate(),
        mapViewState.mapMeasure()
    )
}

/**
 * @receiver Area to fully fit on the viewport.
 * @param bounds UI elements on screen (e.g top navigation bar, toolbars...) that prevents the Box view to extend to
 * the maximum usable surface of the screen.
 *
 * @return Camera animation that makes the Map contain the receiver box within its boundaries.
 */
fun GeoBox.panToAnimation(bounds: Rectangle2D): MapCameraAnimation {
    // The area-based lookAt fits the whole box inside the padding rectangle. An orientation of (0,
    // 0) resets the bearing to north and the tilt to flat.
    return MapCameraAnimationFactory.createAnimation(
        MapCameraUpdateFactory.lookAt(
            /* area = */ this,
            /* orientationUpdate = */ GeoOrientationUpdate(0.0, 0.0),
            /* padding = */ bounds
        ),
        /* duration = */ com.here.time.Duration.ofMillis(650),
        /* easing = */ Easing(EasingFunction.LINEAR)
    )
}

/**
 * @receiver Area to fully fit on the viewport.
 * @param bounds UI elements on screen (e.g top navigation bar, toolbars...) that prevents the Box view to extend to
 * the maximum usable surface of the screen.
 * @param minZoom the minimum zoom level of the camera update
 * @param maxZoom the maximum zoom level of the camera after update.
 */
fun GeoBox.panToAnimation(
    bounds: Rectangle2D,
    minZoom: Double,
    maxZoom: Double,
): MapCameraAnimation {
    // Unlike the overload above, this centers on the box and fits its two corners, with the zoom
    // level bounded by minZoom and maxZoom.
    return MapCameraAnimationFactory.createAnimation(
        MapCameraUpdateFactory.lookAt(
            /* geoCoordinates = */ GeoCoordinatesUpdate(center()),
            /* orientationUpdate = */ GeoOrientationUpdate(0.0, 0.0),
            /* geoPoints = */ listOf(southWestCorner, northEastCorner),
            /* padding = */ bounds,
            /* minZoomLevel = */ MapMeasure(MapMeasure.Kind.ZOOM_LEVEL, minZoom),
            /* maxZoomLevel = */ MapMeasure(MapMeasure.Kind.ZOOM_LEVEL, maxZoom)
        ),
        /* duration = */ Duration.ofMillis(650),
        /* easing = */ Easing(EasingFunction.LINEAR)
    )
}

/**
 * Moves the normalized principal point, the screen spot where the camera target appears, to the
 * center of the area. Example: topLeft (0.0, 0.2) and bottomRight (1.0, 1.0) give (0.5, 0.6).
 */
fun ViewArea.panToPrincipalPoint(): MapCameraAnimation {
    val focusPoint = when (this) {
        is ViewArea.EntireScreen -> Anchor2D(.5, .5)
        is ViewArea.Rectangle -> Anchor2D(
            /* x = */ topLeft.x + (bottomRight.x - topLeft.x) / 2.0,
            /* y = */ topLeft.y + (bottomRight.y - topLeft.y) / 2.0
        )
    }
    return MapCameraAnimationFactory.createAnimation(
        MapCameraUpdateFactory.setNormalizedPrincipalPoint(/* centerPoint = */ focusPoint),
        /* duration = */ Duration.ofMillis(650),
        /* easing = */ Easing(EasingFunction.LINEAR)
    )
}

/**
 * Scales a normalized area to pixels and shrinks every side by the normalized margin, while
 * EntireScreen ignores the margin. Example: size 1000x2000, topLeft (0, 0.2), bottomRight (1, 1)
 * and margin 0.05 give top-left (50, 500) and size 900x1400. If twice the margin exceeds the
 * area's span, the size goes negative.
 */
fun ViewArea.toRectangle2D(size: Size2D, margin: Double): Rectangle2D {
    return when (this) {
        is ViewArea.EntireScreen -> Rectangle2D(
            /* topLeftPoint = */ Point2D(0.0, 0.0),
            /* sizeInPixels = */ size
        )

        is ViewArea.Rectangle -> Rectangle2D(
            /* topLeftPoint = */ Point2D(
                /* x = */ (topLeft.x + margin) * size.width,
                /* y = */ (topLeft.y + margin) * size.height
            ),
            /* sizeInPixels = */ Size2D(
                /* width = */ (bottomRight.x - topLeft.x - (2 * margin)) * size.width,
                /* height = */ (bottomRight.y - topLeft.y - (2 * margin)) * size.height
            )
        )
    }
}

/**
 * Pans north-up and flat to the location at a fixed zoom level of 15.
 */
fun Location.panToAnimation(): MapCameraAnimation {
    return MapCameraAnimationFactory.createAnimation(
        MapCameraUpdateFactory.lookAt(
            /* geoCoordinates = */ GeoCoordinatesUpdate(coordinates),
            /* orientationUpdate = */ GeoOrientationUpdate(0.0, 0.0),
            /* mapMeasure = */ MapMeasure(MapMeasure.Kind.ZOOM_LEVEL, 15.0)
        ),
        /* duration = */ Duration.ofMillis(650),
        /* easing = */ Easing(EasingFunction.LINEAR)
    )
}

/**
 * Rotates to bearing `to` while keeping the stored target centered. A null tilt in
 * GeoOrientationUpdate leaves the current tilt unchanged.
 */
fun MapViewState.updateBearingAnimation(to: Double): MapCameraAnimation {
    return MapCameraAnimationFactory.createAnimation(
        MapCameraUpdateFactory.lookAt(
            /* geoCoordinates = */ GeoCoordinatesUpdate(target.toGeoCoordinate()),
            /* orientationUpdate = */ GeoOrientationUpdate(to, null)
        ),
        /* duration = */ Duration.ofMillis(300),
        /* easing = */ Easing(EasingFunction.LINEAR)
    )
}

/**
 * Follow camera: centers on the receiver with the given bearing, a 60-degree tilt and zoom level
 * 16.75, over the same 300 ms as the bearing update.
 */
fun GeoCoordinates.trackingForwardAnimation(bearing: Double): MapCameraAnimation {
    return MapCameraAnimationFactory.createAnimation(
        MapCameraUpdateFactory.lookAt(
            /* geoCoordinates = */ GeoCoordinatesUpdate(this),
            /* orientationUpdate = */ GeoOrientationUpdate(bearing, 60.0),
            /* mapMeasure = */ MapMeasure(MapMeasure.Kind.ZOOM_LEVEL, 16.75)
        ),
        /* duration = */ Duration.ofMillis(300),
        /* easing = */ Easing(EasingFunction.LINEAR)
    )
}

/**
 * Builds a square of side `size` centered on the point. Example: point (100, 200) with size 48
 * gives top-left (76, 176) and a 48x48 square.
 */
fun Point2D.toTouchTarget(size: Double): Rectangle2D {
    return Rectangle2D(
        /* topLeftPoint = */ Point2D(
            /* x = */ x - (size / 2),
            /* y = */ y - (size / 2)
        ),
        /* sizeInPixels = */ Size2D(size, size)
    )
}
