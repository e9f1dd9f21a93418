/*
 * Turns the array of map-item descriptions sent over the React Native bridge into domain `MapItem`
 * objects. `convertInbound` walks the array and reads the fields every item shares. It then sends
 * each entry, by its "type" string, to a parser for markers, polygons, circles or routes. The
 * marker, polygon and circle parsers return null when a required part is missing, and the item is
 * then silently dropped. The route parsers instead use `!!` and explicit throws, and
 * `convertInbound` catches those failures for that branch only. The class holds no state besides
 * its logger, so one instance can convert any number of arrays in any order.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.adapter.nativebridge.util.tryGetArray
import com.garvarex.troy.routing.adapter.nativebridge.util.tryGetBoolean
import com.garvarex.troy.routing.adapter.nativebridge.util.tryGetInt
import com.garvarex.troy.routing.domain.model.Anchor
import com.garvarex.troy.routing.domain.model.GPSCoordinate
import com.garvarex.troy.routing.domain.model.GeoCircle
import com.garvarex.troy.routing.domain.model.GeoPolygon
import com.garvarex.troy.routing.domain.model.ImageFormat
import com.garvarex.troy.routing.domain.model.LineCapStyle
import com.garvarex.troy.routing.domain.model.LineColor
import com.garvarex.troy.routing.domain.model.LineStyle
import com.garvarex.troy.routing.domain.model.MapImage
import com.garvarex.troy.routing.domain.model.MapImageTemplate
import com.garvarex.troy.routing.domain.model.MapItem
import com.garvarex.troy.routing.domain.model.MapMarker
import com.garvarex.troy.routing.domain.model.MapMeasureRange
import com.garvarex.troy.routing.domain.model.MapMeasureRangeKind
import com.garvarex.troy.routing.domain.model.MapRepresentation
import com.garvarex.troy.routing.domain.model.RouteRepresentation
import com.garvarex.troy.routing.domain.model.RouteStopTemplateData
import com.garvarex.troy.routing.domain.model.TextPlacement
import com.garvarex.troy.routing.domain.model.TextStyle
import com.garvarex.troy.routing.domain.model.TrafficDelayLevel
import com.garvarex.troy.routing.domain.types.Color
import com.garvarex.troy.routing.utils.AndroidLogger
import com.garvarex.troy.routing.utils.Converter
import java.util.UUID

/**
 * Converts only in the inbound direction, from a bridge array to a list of items; all parsing is
 * done by the private helpers below.
 */
class MapItemsConverter : Converter<List<MapItem>, ReadableArray> {

    /**
     * Shared by every conversion. It is used for the init trace and for logging route parse
     * failures.
     */
    val log = AndroidLogger("[TroyRouting][MapItemsConverter]")

    init {
        log.v("init")
    }

    /**
     * Output order follows input order, minus skipped entries. For example, with three entries
     * where the second has no "id", the result holds the first and third items in that order. An
     * empty input array gives an empty list, never null.
     */
    override fun convertInbound(outerType: ReadableArray): List<MapItem> {
        val items = mutableListOf<MapItem>()
        for (i in 0 until outerType.size()) {
            // `id` and `type` are the only keys that every item must carry. An entry without them,
            // or one that is not a map, is skipped rather than failing the whole conversion.
            val itemMap = outerType.getMap(i) ?: continue
            val id = itemMap.getString("id") ?: continue
            val type = itemMap.getString("type") ?: continue
            // These optional flags stay null when absent, so `MapItem` can tell "not given" apart
            // from an explicit false or zero.
            val drawOrder = itemMap.tryGetInt("drawOrder")
            val isVisible = itemMap.tryGetBoolean("visible")
            val avoidOnRoute = itemMap.tryGetBoolean("avoidOnRoute")
            val calculateRouteCollisions = itemMap.tryGetBoolean("calculateRouteCollisions")
            val warnOnRouteCollision = itemMap.tryGetBoolean("warnOnRouteCollision")

            // Parsed before the type dispatch, so it is evaluated even for entries that are later
            // skipped. It does not affect which items are kept.
            val visibilityRanges = parseVisibilityRanges(itemMap.tryGetArray("visibilityRanges"))

            // Each branch uses `continue` as an early exit: a missing sub-map or a null parser
            // result drops the item and moves to the next index. An unknown type string is dropped
            // the same way.
            val representation: MapRepresentation = when (type) {
                "marker" -> {
                    itemMap.getMap("marker")?.let { parseMarker(it) } ?: continue
                }
                "geoPolygon" -> {
                    itemMap.getMap("geoPolygon")?.let { parseGeoPolygon(it) } ?: continue
                }
                "geoCircle" -> {
                    itemMap.getMap("geoCircle")?.let { parseGeoCircle(it) } ?: continue
                }
                "route" -> {
                    // Route parsing is the only path that throws, through `!!`, `UUID.fromString`
                    // and unknown style or color types. Any failure is caught here and logged, and
                    // the route item is skipped, so later items are still converted.
                    runCatching {
                        parseRoute(itemMap.getMap("route")!!)
                    }.onFailure { e ->
                        log.e("Failed to parse route: $e")
                    }.getOrNull() ?: continue
                }
                else -> continue
            }

            // Built only after a representation exists. Every item in the result therefore has a
            // non-null representation of one of the four supported kinds.
            val item = MapItem(
                id = id,
                representation = representation,
                drawOrder = drawOrder,
                visibilityRanges = visibilityRanges,
                visible = isVisible,
                avoidOnRoute = avoidOnRoute,
                calculateRouteCollisions = calculateRouteCollisions,
                warnOnRouteCollision = warnOnRouteCollision,
            )
            items.add(item)
        }
        return items
    }

    /**
     * A null input array gives null, meaning no ranges were supplied.
     */
    private fun parseVisibilityRanges(rangesArray: ReadableArray?): List<MapMeasureRange>? {
        val array = rangesArray ?: return null
        val ranges = mutableListOf<MapMeasureRange>()
        for (i in 0 until array.size()) {
            val rangeMap = array.getMap(i) ?: continue
            val kindStr = rangeMap.getString("kind") ?: continue
            // Entries with a missing or unknown "kind" are skipped one at a time, so valid ranges
            // in the same array are still kept.
            val kind = when (kindStr) {
                "zoomLevel" -> MapMeasureRangeKind.ZOOM_LEVEL
                "distanceInMeters" -> MapMeasureRangeKind.DISTANCE_IN_METERS
                "scale" -> MapMeasureRangeKind.SCALE
                else -> continue
            }
            // "minimumValue" and "maximumValue" are read without a `hasKey` check, unlike the
            // optional numbers elsewhere in this class.
            val range = MapMeasureRange(
                kind = kind,
                minimumValue = rangeMap.getDouble("minimumValue"),
                maximumValue = rangeMap.getDouble("maximumValue"),
            )
            ranges.add(range)
        }
        // An array whose entries were all skipped collapses to null, the same as no array. For
        // example, [{kind:"foo"}] and [] both give null.
        return ranges.ifEmpty { null }
    }

    /**
     * Returns null, which drops the item, when the outer ring is missing or has no usable
     * coordinates, or when either color string does not parse.
     */
    private fun parseGeoPolygon(polygonMap: ReadableMap): GeoPolygon? {
        val verticesArray = polygonMap.getArray("vertices") ?: return null
        val vertices = parseCoordinateArray(verticesArray)
        if (vertices.isEmpty()) return null

        // Inner boundaries (holes) are optional. Empty rings are discarded one by one, and if none
        // remain the field is null instead of an empty list.
        val innerBoundaries = if (polygonMap.hasKey("innerBoundaries")) {
            val boundariesArray = polygonMap.getArray("innerBoundaries")
            val boundaries = mutableListOf<List<GPSCoordinate>>()
            if (boundariesArray != null) {
                for (i in 0 until boundariesArray.size()) {
                    val boundary = parseCoordinateArray(boundariesArray.getArray(i))
                    if (boundary.isNotEmpty()) boundaries.add(boundary)
                }
            }
            boundaries.ifEmpty { null }
        } else null

        // Both colors must parse, or the whole polygon is rejected. There is no default color.
        val fillColor = Color.fromColorString(polygonMap.getString("fillColor")) ?: return null
        val outlineColor = Color.fromColorString(polygonMap.getString("outlineColor")) ?: return null
        val outlineWidth = polygonMap.getDouble("outlineWidthInPixels")

        return GeoPolygon(
            vertices = vertices,
            innerBoundaries = innerBoundaries,
            fillColor = fillColor,
            outlineColor = outlineColor,
            outlineWidthInPixels = outlineWidth,
        )
    }

    /**
     * The center map and both colors are required. The radius and outline width are read directly
     * as doubles.
     */
    private fun parseGeoCircle(circleMap: ReadableMap): GeoCircle? {
        val centerMap = circleMap.getMap("center") ?: return null
        val center = parseCoordinate(centerMap) ?: return null
        val radiusInMeters = circleMap.getDouble("radiusInMeters")
        val fillColor = Color.fromColorString(circleMap.getString("fillColor")) ?: return null
        val outlineColor = Color.fromColorString(circleMap.getString("outlineColor")) ?: return null
        val outlineWidth = circleMap.getDouble("outlineWidthInPixels")

        return GeoCircle(
            center = center,
            radiusInMeters = radiusInMeters,
            fillColor = fillColor,
            outlineColor = outlineColor,
            outlineWidthInPixels = outlineWidth,
        )
    }

    /**
     * Never returns null. A null array gives an empty list, and entries that are not maps are
     * skipped. Callers check `isEmpty` to decide whether the shape is usable.
     */
    private fun parseCoordinateArray(coordinatesArray: ReadableArray?): List<GPSCoordinate> {
        val array = coordinatesArray ?: return emptyList()
        val coordinates = mutableListOf<GPSCoordinate>()
        for (i in 0 until array.size()) {
            val coordinateMap = array.getMap(i) ?: continue
            parseCoordinate(coordinateMap)?.let { coordinates.add(it) }
        }
        return coordinates
    }

    /**
     * Latitude and longitude are read unconditionally. Altitude is set only when its key exists
     * and is otherwise null.
     */
    private fun parseCoordinate(coordinateMap: ReadableMap?): GPSCoordinate? {
        val map = coordinateMap ?: return null
        return GPSCoordinate(
            latitude = map.getDouble("latitude"),
            longitude = map.getDouble("longitude"),
            altitudeMeters = if (map.hasKey("altitude")) map.getDouble("altitude") else null,
        )
    }

    /**
     * Position and image are required. Anchor, overlap flag, opacity, text and text style are all
     * optional and stay null when absent.
     */
    private fun parseMarker(markerMap: ReadableMap): MapMarker? {
        val position = markerMap.getMap("position")?.let { parseCoordinate(it) } ?: return null
        val image = markerMap.getMap("image")?.let { parseMapImage(it) } ?: return null
        val anchor = markerMap.getMap("anchor")?.let { parseAnchor(it) }
        val isOverlapAllowed = markerMap.tryGetBoolean("isOverlapAllowed")
        val opacity = if (markerMap.hasKey("opacity")) markerMap.getDouble("opacity") else null
        val text = markerMap.getString("text")
        // `parseTextStyle` accepts a null map and returns null for it, so no guard is needed here.
        val textStyle = parseTextStyle(markerMap.getMap("textStyle"))

        return MapMarker(
            position = position,
            image = image,
            anchor = anchor,
            isOverlapAllowed = isOverlapAllowed,
            opacity = opacity,
            text = text,
            textStyle = textStyle,
        )
    }

    /**
     * Width and height are the only required keys. Format, pixel data, image data and template are
     * all optional.
     */
    private fun parseMapImage(imageMap: ReadableMap): MapImage? {
        if (!imageMap.hasKey("width") || !imageMap.hasKey("height")) return null
        val width = imageMap.getDouble("width")
        val height = imageMap.getDouble("height")
        // Only "png" and "svg" are recognized. Any other format string becomes null instead of
        // rejecting the image.
        val imageFormat = imageMap.getString("imageFormat")?.let { formatStr ->
            when (formatStr) {
                "png" -> ImageFormat.PNG
                "svg" -> ImageFormat.SVG
                else -> null
            }
        }
        val pixelData = imageMap.getString("pixelData")
        val imageData = imageMap.getString("imageData")
        // A template that fails to parse leaves the template field null, but the image itself is
        // still returned.
        val template = imageMap.getMap("template")?.let { parseMapImageTemplate(it) }

        return MapImage(
            width = width,
            height = height,
            template = template,
            pixelData = pixelData,
            imageData = imageData,
            imageFormat = imageFormat,
        )
    }

    /**
     * "routeStop" is the only template type supported. Any other type, or a route-stop payload
     * with a missing field, makes the template null.
     */
    private fun parseMapImageTemplate(templateMap: ReadableMap?): MapImageTemplate? {
        val map = templateMap ?: return null
        val type = map.getString("type") ?: return null
        val data = map.getMap("data") ?: return null

        val routeStopData = when (type) {
            "routeStop" -> parseRouteStopTemplate(data) ?: return null
            else -> return null
        }

        return MapImageTemplate(
            type = type,
            data = routeStopData,
        )
    }

    /**
     * All eight fields are required. Any one missing returns null for the whole template. The
     * colors are kept as raw strings here, unlike the `Color` values used elsewhere.
     */
    private fun parseRouteStopTemplate(templateMap: ReadableMap?): RouteStopTemplateData? {
        val map = templateMap ?: return null
        val stopNumber = map.tryGetInt("stopNumber") ?: return null
        val isCompleted = map.tryGetBoolean("isCompleted") ?: return null
        val backgroundColor = map.getString("backgroundColor") ?: return null
        val textColor = map.getString("textColor") ?: return null
        val borderColor = map.getString("borderColor") ?: return null
        val width = map.tryGetInt("width") ?: return null
        val height = map.tryGetInt("height") ?: return null
        val fontSize = map.tryGetInt("fontSize") ?: return null

        return RouteStopTemplateData(
            stopNumber = stopNumber,
            isCompleted = isCompleted,
            backgroundColor = backgroundColor,
            textColor = textColor,
            borderColor = borderColor,
            width = width,
            height = height,
            fontSize = fontSize,
        )
    }

    /**
     * Both coordinates must be present. A map with only "x" gives null, so the marker has no
     * anchor at all.
     */
    private fun parseAnchor(anchorMap: ReadableMap?): Anchor? {
        val map = anchorMap ?: return null
        if (!map.hasKey("x") || !map.hasKey("y")) return null
        return Anchor(
            x = map.getDouble("x"),
            y = map.getDouble("y"),
        )
    }

    /**
     * Every field is optional. A map with no recognized keys still yields a `TextStyle` whose
     * fields are all null.
     */
    private fun parseTextStyle(textStyleMap: ReadableMap?): TextStyle? {
        val map = textStyleMap ?: return null
        val textSize = if (map.hasKey("textSize")) map.getDouble("textSize") else null
        // A text color that does not parse becomes null. It does not reject the style.
        val textColor = map.getString("textColor")?.let { Color.fromColorString(it) }
        val textOutlineSize = if (map.hasKey("textOutlineSize")) map.getDouble("textOutlineSize") else null
        val textOutlineColor = map.getString("textOutlineColor")?.let { Color.fromColorString(it) }
        val placements = map.tryGetArray("placements")?.let { placementsArray ->
            val placementsList = mutableListOf<TextPlacement>()
            for (i in 0 until placementsArray.size()) {
                // Non-string entries and unknown placement names are skipped one at a time. For
                // example, ["top","middle","left"] gives [TOP, LEFT].
                val placementStr = placementsArray.getString(i) ?: continue
                val placement = when (placementStr) {
                    "center" -> TextPlacement.CENTER
                    "top" -> TextPlacement.TOP
                    "topLeft" -> TextPlacement.TOP_LEFT
                    "topRight" -> TextPlacement.TOP_RIGHT
                    "bottom" -> TextPlacement.BOTTOM
                    "bottomLeft" -> TextPlacement.BOTTOM_LEFT
                    "bottomRight" -> TextPlacement.BOTTOM_RIGHT
                    "left" -> TextPlacement.LEFT
                    "right" -> TextPlacement.RIGHT
                    else -> continue
                }
                placementsList.add(placement)
            }
            // A placements array with no recognized values is treated the same as an absent one.
            placementsList.ifEmpty { null }
        }

        return TextStyle(
            textSize = textSize,
            textColor = textColor,
            textOutlineSize = textOutlineSize,
            textOutlineColor = textOutlineColor,
            placements = placements,
        )
    }

    /**
     * Unlike the other parsers, this one has no null result: a missing id or style, or an id that
     * is not a UUID string, throws. The caller's `runCatching` relies on this.
     */
    private fun parseRoute(routeMap: ReadableMap): RouteRepresentation {
        val id = UUID.fromString(routeMap.getString(ROUTE_ID_KEY)!!)

        val style = parseLineStyle(routeMap.getMap(ROUTE_STYLE_KEY)!!)

        // The label style is the only optional part of a route.
        val labelStyle = parseTextStyle(routeMap.getMap(ROUTE_LABEL_STYLE_KEY))

        return RouteRepresentation(
            id = id,
            style = style,
            labelStyle = labelStyle,
        )
    }

    /**
     * Throws on a missing "type" or "color" key and on any type other than solid or dashed.
     */
    private fun parseLineStyle(
        styleMap: ReadableMap,
    ): LineStyle {
        val type = styleMap.getString(LINE_STYLE_TYPE_KEY)!!
        val widthPixels = styleMap.getDouble(LINE_STYLE_WIDTH_PIXELS_KEY)
        val color = parseLineColor(styleMap.getMap(LINE_STYLE_COLOR_KEY)!!)

        return when (type) {
            LINE_STYLE_SOLID_TYPE -> {
                LineStyle.Solid(
                    capStyle = when (styleMap.getString(LINE_STYLE_CAP_STYLE_KEY)!!) {
                        LINE_CAP_BUTT -> LineCapStyle.Butt
                        LINE_CAP_SQUARE -> LineCapStyle.Square
                        LINE_CAP_ROUND -> LineCapStyle.Round
                        else -> LineCapStyle.Round
                    },
                    color = color,
                    widthPixels = widthPixels,
                )
            }
            LINE_STYLE_DASHED_TYPE -> {
                // The dash and gap lengths are read only for dashed lines. Solid lines never look
                // at these keys.
                LineStyle.Dashed(
                    dashLengthPixels = styleMap.getDouble(LINE_STYLE_DASH_LENGTH_PIXELS_KEY),
                    gapLengthPixels = styleMap.getDouble(LINE_STYLE_GAP_LENGTH_PIXELS_KEY),
                    color = color,
                    widthPixels = widthPixels,
                )
            }
            else -> throw Throwable("Unknown line style type $type")
        }
    }

    private fun parseLineColor(
        colorMap: ReadableMap,
    ): LineColor {
        // The "type" key chooses between a single fixed color and a traffic-based color set. Any
        // other value throws.
        return when (val type = colorMap.getString(LINE_COLOR_TYPE_KEY)!!) {
            LINE_COLOR_SOLID_TYPE -> {
                LineColor.Solid(
                    fill = colorMap.getString(LINE_COLOR_FILL_KEY)?.let { Color.fromColorString(it) }!!,
                )
            }
            LINE_COLOR_TRAFFIC_TYPE -> {
                LineColor.Traffic(
                    smoothingWindow = colorMap.tryGetInt(LINE_COLOR_SMOOTHING_WINDOW_KEY) ?: 5,
                    colorsForDelay = parseTrafficDelayColors(colorMap.getMap(LINE_COLOR_COLORS_FOR_DELAY_KEY)!!),
                )
            }
            else -> throw Throwable("Unknown color type: $type")
        }
    }

    /**
     * All four delay keys must be present, or `!!` throws. A color string that fails to parse is
     * left out, so the map can hold fewer than four entries.
     */
    private fun parseTrafficDelayColors(
        delayColorsMap: ReadableMap,
    ): Map<TrafficDelayLevel, Color> = buildMap {
        Color.fromColorString(delayColorsMap.getString(TRAFFIC_DELAY_NONE)!!)?.let {
            put(TrafficDelayLevel.None, it)
        }
        Color.fromColorString(delayColorsMap.getString(TRAFFIC_DELAY_MODERATE)!!)?.let {
            put(TrafficDelayLevel.Moderate, it)
        }
        Color.fromColorString(delayColorsMap.getString(TRAFFIC_DELAY_SEVERE)!!)?.let {
            put(TrafficDelayLevel.Severe, it)
        }
        Color.fromColorString(delayColorsMap.getString(TRAFFIC_DELAY_BLOCKED)!!)?.let {
            put(TrafficDelayLevel.Blocked, it)
        }
    }

    /**
     * Keys and type tags for route parsing. "solid" appears both as a line style type and as a
     * line color type, because the two are read from different maps.
     */
    companion object {
        const val ROUTE_ID_KEY: String = "id"
        const val ROUTE_STYLE_KEY: String = "style"
        const val ROUTE_LABEL_STYLE_KEY: String = "labelStyle"

        const val LINE_COLOR_FILL_KEY: String = "fill"
        const val LINE_COLOR_COLORS_FOR_DELAY_KEY: String = "colorsForDelay"
        const val LINE_COLOR_SMOOTHING_WINDOW_KEY: String = "smoothingWindow"
        const val LINE_COLOR_TYPE_KEY: String = "type"
        const val LINE_STYLE_TYPE_KEY: String = "type"
        const val LINE_STYLE_WIDTH_PIXELS_KEY: String = "widthPixels"
        const val LINE_STYLE_COLOR_KEY: String = "color"
        const val LINE_STYLE_CAP_STYLE_KEY: String = "capStyle"
        const val LINE_STYLE_DASH_LENGTH_PIXELS_KEY: String = "dashLengthPixels"
        const val LINE_STYLE_GAP_LENGTH_PIXELS_KEY: String = "gapLengthPixels"
        const val LINE_COLOR_SOLID_TYPE: String = "solid"
        const val LINE_COLOR_TRAFFIC_TYPE: String = "traffic"
        const val TRAFFIC_DELAY_NONE: String = "none"
        const val TRAFFIC_DELAY_MODERATE: String = "moderate"
        const val TRAFFIC_DELAY_SEVERE: String = "severe"
        const val TRAFFIC_DELAY_BLOCKED: String = "blocked"
        const val LINE_STYLE_SOLID_TYPE: String = "solid"
        const val LINE_STYLE_DASHED_TYPE: String = "dashed"
        const val LINE_CAP_BUTT: String = "butt"
        const val LINE_CAP_SQUARE: String = "square"
        const val LINE_CAP_ROUND: String = "round"
    }
}
