/*
 * Turns domain map items into HERE SDK map objects for a MapView: polygons and circles become
 * MapPolygon, markers become MapMarker, and routes become lists of MapPolyline. convertOutbound
 * picks a builder from the item's representation type. Each builder converts coordinates with a
 * shared GPSCoordinateConverter and copies the optional draw order and visibility ranges only when
 * they are set. Each builder also tags the result with the item id under the metadata key "id".
 * Routes are not carried inline: they are looked up by id through the injected
 * MapItemReferenceResolver and drawn either in one color or split into colored runs by traffic jam
 * factor.
 */
package com.garvarex.troy.routing.adapter.here.converter

import android.util.Base64
import com.here.sdk.core.Anchor2D
import com.here.sdk.core.Color as HereColor
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.GeoPolygon as HereGeoPolygon
import com.here.sdk.core.GeoPolyline
import com.here.sdk.core.Metadata
import com.here.sdk.mapview.ImageFormat as HereImageFormat
import com.here.sdk.mapview.LineCap
import com.here.sdk.mapview.MapImage as HereMapImage
import com.here.sdk.mapview.MapMarker as HereMapMarker
import com.here.sdk.mapview.MapMeasure as HereMapMeasure
import com.here.sdk.mapview.MapMeasureDependentRenderSize
import com.here.sdk.mapview.MapMeasureRange as HereMapMeasureRange
import com.here.sdk.mapview.MapPolygon
import com.here.sdk.mapview.MapPolyline as HereMapPolyline
import com.here.sdk.mapview.MapView
import com.here.sdk.mapview.RenderSize
import com.garvarex.troy.routing.adapter.here.types.DrawableMapMarker
import com.garvarex.troy.routing.adapter.here.types.DrawableMapPolygon
import com.garvarex.troy.routing.adapter.here.types.DrawableMapPolyline
import com.garvarex.troy.routing.constants.RouteStopTemplate
import com.garvarex.troy.routing.constants.GarvarexColors
import com.garvarex.troy.routing.constants.GarvarexDrawables
import com.garvarex.troy.routing.domain.model.GeoCircle
import com.garvarex.troy.routing.domain.model.GeoPolygon
import com.garvarex.troy.routing.domain.model.ImageFormat
import com.garvarex.troy.routing.domain.model.LineCapStyle
import com.garvarex.troy.routing.domain.model.LineColor
import com.garvarex.troy.routing.domain.model.LineStyle
import com.garvarex.troy.routing.domain.model.MapDrawable
import com.garvarex.troy.routing.domain.model.MapImage as DomainMapImage
import com.garvarex.troy.routing.domain.model.MapItem
import com.garvarex.troy.routing.domain.model.MapItemReferenceResolver
import com.garvarex.troy.routing.domain.model.MapMarker
import com.garvarex.troy.routing.domain.model.MapMeasureRange
import com.garvarex.troy.routing.domain.model.MapMeasureRangeKind
import com.garvarex.troy.routing.domain.model.RouteRepresentation
import com.garvarex.troy.routing.domain.model.TextPlacement
import com.garvarex.troy.routing.domain.model.TextStyle
import com.garvarex.troy.routing.domain.model.TrafficDelayLevel
import com.garvarex.troy.routing.utils.AndroidLogger
import com.garvarex.troy.routing.utils.Converter

/**
 * Converts domain MapItem models to HERE SDK drawables
 * (DrawableMapMarker, DrawableMapPolygon and DrawableMapPolyline)
 */
class MapItemConverter(private val resolver: MapItemReferenceResolver) : Converter<MapItem, MapDrawable<MapView>> {
    /**
     * One converter instance is reused for every coordinate conversion in this class; it holds no
     * per-call state here.
     */
    private val gpsCoordinateConverter = GPSCoordinateConverter()
    /**
     * The verbose "init" entry is written once, when the converter is constructed.
     */
    private val log = AndroidLogger(tag = "[TroyRouting][MapItemConverter]").also {
        it.v("init")
    }

    /**
     * Converts domain MapItem models to HERE SDK drawable objects
     * Supports geometric shapes (polygons, circles), markers, and route representations
     * Returns DrawableMapMarker, DrawableMapPolygon, or a DrawableMapPolyline holding the route lines
     */
    override fun convertOutbound(innerType: MapItem): MapDrawable<MapView> {
        // The when has no else branch, so it must cover every representation type; adding a new
        // representation subtype will not compile until a branch is added here.
        return when (val representation = innerType.representation) {
            is GeoPolygon -> createMapPolygon(innerType, representation)
            is GeoCircle -> createMapCircle(innerType, representation)
            is MapMarker -> createMapMarker(innerType, representation)
            is RouteRepresentation -> createRouteDrawable(innerType, representation)
        }
    }

    /**
     * Creates a polygon, with optional holes, as a HERE SDK MapPolygon
     */
    private fun createMapPolygon(item: MapItem, geoPolygon: GeoPolygon): DrawableMapPolygon {
        // Outer boundary
        val outer = geoPolygon.vertices.map { gpsCoordinateConverter.convertOutbound(it) }
        
        // Inner boundaries (holes)
        val inner = geoPolygon.innerBoundaries?.map { boundary ->
            boundary.map { gpsCoordinateConverter.convertOutbound(it) }
        } ?: emptyList()
        
        // Holes are passed only when at least one exists; a null or empty innerBoundaries list
        // both end up using the outer-boundary-only constructor.
        val hereGeoPolygon = if (inner.isNotEmpty()) {
            HereGeoPolygon(outer, inner)
        } else {
            HereGeoPolygon(outer)
        }
        
        // Outline width arrives as a pixel count and is widened to Double for the SDK constructor.
        val mapPolygon = MapPolygon(
            hereGeoPolygon,
            geoPolygon.fillColor.asHEREColor,
            geoPolygon.outlineColor.asHEREColor,
            geoPolygon.outlineWidthInPixels.toDouble()
        )
        
        // Apply optional properties
        item.drawOrder?.let { mapPolygon.drawOrder = it }
        // When draw order or visibility ranges are null, the SDK object keeps its own default
        // rather than being given an explicit value.
        item.visibilityRanges?.let { mapPolygon.visibilityRanges = convertVisibilityRanges(it) }
        
        // Set metadata
        mapPolygon.metadata = Metadata().apply {
            // The domain id is stored on the HERE object so a drawn polygon can be matched to the
            // MapItem it came from.
            setString("id", item.id)
        }

        return DrawableMapPolygon(mapPolygon)
    }

    /**
     * Creates a circle as a HERE SDK MapPolygon
     */
    private fun createMapCircle(item: MapItem, geoCircle: GeoCircle): DrawableMapPolygon {
        // The fully qualified name is used because the domain GeoCircle is imported under the same
        // simple name; the HERE circle is then turned into a polygon so circles share the
        // MapPolygon path.
        val hereGeoCircle = com.here.sdk.core.GeoCircle(
            gpsCoordinateConverter.convertOutbound(geoCircle.center),
            geoCircle.radiusInMeters
        )
        
        val mapPolygon = MapPolygon(
            HereGeoPolygon(hereGeoCircle),
            geoCircle.fillColor.asHEREColor,
            geoCircle.outlineColor.asHEREColor,
            geoCircle.outlineWidthInPixels.toDouble()
        )

        // Apply optional properties
        item.drawOrder?.let { mapPolygon.drawOrder = it }
        item.visibilityRanges?.let { mapPolygon.visibilityRanges = convertVisibilityRanges(it) }

        // Set metadata
        mapPolygon.metadata = Metadata().apply {
            setString("id", item.id)
        }

        return DrawableMapPolygon(mapPolygon)
    }

    /**
     * Creates a map marker with image, optional text and styling options
     */
    private fun createMapMarker(item: MapItem, mapMarker: MapMarker): DrawableMapMarker {
        val coordinates = gpsCoordinateConverter.convertOutbound(mapMarker.position)
        // The image is resolved before the marker exists, because both HERE MapMarker constructors
        // need it.
        val mapImage = convertMapImage(mapMarker.image)
        
        // Create marker with or without text
        val hereMapMarker = mapMarker.text?.let { text ->
            HereMapMarker(coordinates, mapImage, text).apply {
                // Only create TextStyle if textStyle is provided
                mapMarker.textStyle?.let { textStyle = convertTextStyle(it) }
            }
        } ?: HereMapMarker(coordinates, mapImage)

        // Apply optional properties only if they exist
        mapMarker.anchor?.let { hereMapMarker.anchor = Anchor2D(it.x, it.y) }
        // Overlap, opacity, anchor, draw order and visibility are each set only when the domain
        // value is non-null; a text style is applied only when marker text exists as well.
        mapMarker.isOverlapAllowed?.let { hereMapMarker.isOverlapAllowed = it }
        mapMarker.opacity?.let { hereMapMarker.opacity = it }
        item.drawOrder?.let { hereMapMarker.drawOrder = it }
        item.visibilityRanges?.let { hereMapMarker.visibilityRanges = convertVisibilityRanges(it) }

        // Set metadata
        hereMapMarker.metadata = Metadata().apply {
            setString("id", item.id)
        }

        return DrawableMapMarker(hereMapMarker)
    }

    /**
     * Creates route polylines, either in a solid color or colored by traffic
     * Traffic lines use the traffic override when present, otherwise the route's own sections
     */
    private fun createRouteDrawable(item: MapItem, representation: RouteRepresentation): DrawableMapPolyline {
        // An unresolved route id yields an empty polyline list rather than an error, so the caller
        // receives a drawable that draws nothing.
        val route = resolver.resolveRoute(representation.id)
            ?: return DrawableMapPolyline(emptyList())

        // A solid color draws the whole route geometry as one line. Traffic coloring prefers the
        // traffic override's sections, whose spans carry a jam factor directly. Without an
        // override, it uses the route's own sections, where a span with no dynamic speed info
        // counts as jam factor 0.0.
        return DrawableMapPolyline(
            when (val c = representation.style.color) {
                is LineColor.Solid -> listOf(createSolidColorLine(item, route.hereRoute.geometry.vertices, c, representation.style))
                is LineColor.Traffic -> route.hereTrafficOverride?.let { trafficOverride ->
                    createTrafficLines(item, trafficOverride.trafficSections, c, representation.style) { trafficSection ->
                        TrafficData(
                            geometry = trafficSection.geometry,
                            trafficConditions = trafficSection.trafficSpans.map { it.jamFactor to it.trafficSectionPolylineOffset }
                        )
                    }
                } ?: createTrafficLines(item, route.hereRoute.sections, c, representation.style) { section ->
                    TrafficData(
                        geometry = section.geometry.vertices,
                        trafficConditions = section.spans.map { 
                            (it.dynamicSpeedInfo?.calculateJamFactor() ?: 0.0) to it.sectionPolylineOffset
                        }
                    )
                }
            }
        )
    }

    /**
     * Converts domain MapImage to HERE SDK MapImage
     * Image bytes come from a route stop template, SVG/PNG text data or base64 pixel data
     */
    private fun convertMapImage(domainImage: DomainMapImage): HereMapImage {
        // Missing format defaults to SVG
        val imageFormat = when (domainImage.imageFormat) {
            ImageFormat.PNG -> HereImageFormat.PNG
            ImageFormat.SVG -> HereImageFormat.SVG
            // An unspecified format is treated as SVG, the same as an explicit SVG.
            null -> HereImageFormat.SVG
        }
        
        // Width and height are widened to Long because the HERE MapImage constructor takes them
        // that way.
        val width = domainImage.width.toLong()
        val height = domainImage.height.toLong()
        
        // The first source that yields bytes wins. A "routeStop" template renders an SVG string;
        // any other template type gives null and falls through to imageData. imageData is text
        // encoded as bytes, and pixelData is base64 text. When none is present, an empty array is
        // used.
        val imageData = domainImage.template?.let { template ->
            when (template.type) {
                "routeStop" -> {
                    val data = template.data
                    val routeStopTemplate = RouteStopTemplate(
                        stopNumber = data.stopNumber,
                        isCompleted = data.isCompleted,
                        backgroundColor = data.backgroundColor,
                        textColor = data.textColor,
                        borderColor = data.borderColor,
                        width = data.width,
                        height = data.height,
                        fontSize = data.fontSize
                    )
                    GarvarexDrawables.createRouteStopSVG(routeStopTemplate).toByteArray()
                }
                else -> null
            }
        } ?: domainImage.imageData?.toByteArray() ?: domainImage.pixelData?.let {
            // A pixelData string that is not valid base64 is logged and replaced by an empty
            // array; that non-null result ends the chain, so the final fallback is not reached.
            try {
                Base64.decode(it, Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
                log.e("Invalid base64 pixelData: ${e.message}")
                ByteArray(0)
            }
        } ?: run {
            // An empty byte array is still handed to MapImage below, so a marker gets created even
            // when no image source is usable.
            log.e("No valid image source provided for MapImage")
            ByteArray(0)
        }
        
        // The declared width and height are passed unchanged, whatever size the decoded or
        // rendered bytes actually have.
        return HereMapImage(imageData, imageFormat, width, height)
    }

    /**
     * Traffic data container for route segment processing
     * Holds geometry coordinates and (jam factor, polyline offset) pairs
     */
    data class TrafficData(
        val geometry: List<GeoCoordinates>,
        val trafficConditions: List<Pair<Double, Int>>
    )

    /**
     * Converts domain TextStyle to HERE SDK MapMarker.TextStyle
     * Missing values default to size 18, white text, no outline, black outline color and bottom placement
     */
    private fun convertTextStyle(textStyle: TextStyle): HereMapMarker.TextStyle {
        /**
         * An empty placements list is treated like a missing one and falls back to a single BOTTOM
         * placement.
         */
        return HereMapMarker.TextStyle(
            textStyle.textSize ?: 18.0,
            textStyle.textColor?.asHEREColor ?: HereColor.valueOf(1F, 1F, 1F, 1F),
            textStyle.textOutlineSize ?: 0.0,
            textStyle.textOutlineColor?.asHEREColor ?: HereColor.valueOf(0F, 0F, 0F, 1F),
            textStyle.placements?.takeIf { it.isNotEmpty() }?.map { placement ->
                when (placement) {
                    TextPlacement.CENTER -> HereMapMarker.TextStyle.Placement.CENTER
                    TextPlacement.TOP -> HereMapMarker.TextStyle.Placement.TOP
                    TextPlacement.TOP_RIGHT -> HereMapMarker.TextStyle.Placement.TOP_RIGHT
                    TextPlacement.RIGHT -> HereMapMarker.TextStyle.Placement.RIGHT
                    TextPlacement.BOTTOM_RIGHT -> HereMapMarker.TextStyle.Placement.BOTTOM_RIGHT
                    TextPlacement.BOTTOM -> HereMapMarker.TextStyle.Placement.BOTTOM
                    TextPlacement.BOTTOM_LEFT -> HereMapMarker.TextStyle.Placement.BOTTOM_LEFT
                    TextPlacement.LEFT -> HereMapMarker.TextStyle.Placement.LEFT
                    TextPlacement.TOP_LEFT -> HereMapMarker.TextStyle.Placement.TOP_LEFT
                }
            } ?: listOf(HereMapMarker.TextStyle.Placement.BOTTOM)
        )
    }

    /**
     * Converts domain visibility ranges to HERE SDK MapMeasureRange list
     * Maps distance, zoom level, and scale as measurement types
     * Controls when annotations are visible based on map zoom/scale
     */
    private fun convertVisibilityRanges(
        ranges: List<MapMeasureRange>
    ): List<HereMapMeasureRange> {
        // Range order is kept, and each min and max is copied without validation; only the measure
        // kind is translated.
        return ranges.map { range ->
            HereMapMeasureRange(
                when (range.kind) {
                    MapMeasureRangeKind.DISTANCE_IN_METERS -> HereMapMeasure.Kind.DISTANCE_IN_METERS
                    MapMeasureRangeKind.ZOOM_LEVEL -> HereMapMeasure.Kind.ZOOM_LEVEL
                    MapMeasureRangeKind.SCALE -> HereMapMeasure.Kind.SCALE
                },
                range.minimumValue,
                range.maximumValue
            )
        }
    }

    /**
     * Creates a single-colored polyline
     * Supports both solid (with cap style) and dashed line representations
     * Returns HERE SDK MapPolyline with metadata, draw order and visibility ranges
     */
    private fun createSolidColorLine(
        item: MapItem,
        geometry: List<GeoCoordinates>,
        color: LineColor.Solid,
        style: LineStyle
    ): HereMapPolyline {
        // Line width is a fixed pixel size, wrapped as a measure-dependent render size as the SDK
        // representations require.
        val widthInPixels = MapMeasureDependentRenderSize(RenderSize.Unit.PIXELS, style.widthPixels.toDouble())

        // The cap style only applies to solid lines; a dashed line takes width, dash length, gap
        // length and color, and ignores any cap.
        val representation: HereMapPolyline.Representation = when (style) {
            is LineStyle.Solid -> HereMapPolyline.SolidRepresentation(widthInPixels, color.fill.asHEREColor, convertCapStyle(style.capStyle))
            is LineStyle.Dashed -> {
                HereMapPolyline.DashRepresentation(
                    widthInPixels,
                    MapMeasureDependentRenderSize(RenderSize.Unit.PIXELS, style.dashLengthPixels.toDouble()),
                    MapMeasureDependentRenderSize(RenderSize.Unit.PIXELS, style.gapLengthPixels.toDouble()),
                    color.fill.asHEREColor
                )
            }
        }

        // Every polyline, including each traffic segment, carries the same item id, draw order and
        // visibility ranges as its parent route item.
        return HereMapPolyline(GeoPolyline(geometry), representation).apply {
            metadata = Metadata().apply {
                setString("id", item.id)
            }
            item.drawOrder?.let { drawOrder = it }
            item.visibilityRanges?.let { visibilityRanges = convertVisibilityRanges(it) }
        }
    }

    /**
     * Creates traffic-colored polylines
     * Each section is split into segments by traffic delay level, computed from the jam factor
     * averaged over a smoothing window of neighboring spans
     */
    private fun <T> createTrafficLines(
        item: MapItem,
        sections: List<T>,
        color: LineColor.Traffic,
        style: LineStyle,
        trafficDataExtractor: (T) -> TrafficData
    ): List<HereMapPolyline> {
        // Polylines from all sections are collected into one flat list in section order.
        val polylines = ArrayList<HereMapPolyline>()
        
        sections.forEach { section ->
            val (geometry, trafficConditions) = trafficDataExtractor(section)

            // These three variables are per-section state. lastTrafficDelayLevel is the level of
            // the open run, sectionStartIndex is the geometry index where that run began, and
            // lastSectionEndIndex is the vertex offset of the most recent level change.
            var lastTrafficDelayLevel: TrafficDelayLevel? = null
            var sectionStartIndex = 0
            var lastSectionEndIndex = 0

            // (start index, end index, delay level) per segment
            val segments = ArrayList<Triple<Int, Int, TrafficDelayLevel>>()

            // Only the span index matters here; the values are read through the window sublist. A
            // section with no spans leaves the level null, so it adds no segments.
            trafficConditions.forEachIndexed { index, _ ->
                // Smoothing window around the current span
                val startIndex = maxOf(0, index - color.smoothingWindow / 2)
                // Example: with smoothingWindow 5, the half-width is 2. Span 0 of 4 averages spans
                // 0 to 2, while span 3 averages spans 1 to 3, so the window is clipped at both
                // ends and never empty.
                val endIndex = minOf(trafficConditions.size, index + color.smoothingWindow / 2 + 1)
                
                // Only the jam factor of each pair is averaged; polyline offsets play no part in
                // choosing the level.
                val windowJamFactor = trafficConditions.subList(startIndex, endIndex)
                    .map { it.first }
                    .average()
                    
                // The smoothed value, not the span's own jam factor, decides the level. This keeps
                // a single outlier span from splitting the line.
                val currentLevel = TrafficDelayLevel.fromTrafficJamFactor(windowJamFactor)

                // The first span only opens a run; a segment is emitted only when a later span's
                // level differs.
                if (lastTrafficDelayLevel == null) {
                    lastTrafficDelayLevel = currentLevel
                } else if (lastTrafficDelayLevel != currentLevel) {
                    // A run ends at the vertex offset where the span with the new level starts.
                    lastSectionEndIndex = trafficConditions[index].second
                    // The end index is offset + 1 so the exclusive subList includes the boundary
                    // vertex. The next run starts at that same vertex, so adjacent colored lines
                    // meet without a gap. Example: with 10 vertices, span offsets 0, 4 and 7, and
                    // levels A, A, B, span 2 emits (0, 8, A) and starts the next run at 7.
                    segments.add(Triple(sectionStartIndex, lastSectionEndIndex + 1, lastTrafficDelayLevel!!))
                    lastTrafficDelayLevel = currentLevel
                    // The open run now begins at the shared boundary vertex and carries the new
                    // level.
                    sectionStartIndex = lastSectionEndIndex
                }
            }

            // Cover the remaining geometry
            if (lastSectionEndIndex == geometry.size - 1 && lastTrafficDelayLevel != null) {
                // Extend the last segment to the end of the geometry
                if (segments.isNotEmpty()) {
                    // When the last change fell on the final vertex, the last emitted segment is
                    // stretched to geometry.size instead of adding a one-vertex run. Otherwise,
                    // the open run becomes a final segment; in the example above, (7, 10, B) is
                    // added.
                    val lastSegment = segments.removeLastOrNull()
                    if (lastSegment != null) {
                        segments.add(Triple(lastSegment.first, geometry.size, lastSegment.third))
                    }
                }
            } else if (lastSectionEndIndex < geometry.size && lastTrafficDelayLevel != null) {
                // Add the last segment if there's remaining geometry
                segments.add(Triple(sectionStartIndex, geometry.size, lastTrafficDelayLevel!!))
            }

            // Segments that fail to convert are skipped
            val sectionPolylines = segments.mapNotNull { (startIndex, endIndex, delay) ->
                runCatching {
                    // A delay level with no configured color is drawn in
                    // GarvarexColors.TRANSPARENT_BLUE. Any exception raised while building a
                    // segment drops only that segment: a subList range outside the geometry, or a
                    // sublist too short for GeoPolyline.
                    createSolidColorLine(item, geometry.subList(startIndex, endIndex), LineColor.Solid(fill = color.colorsForDelay.getOrDefault(delay, GarvarexColors.TRANSPARENT_BLUE)), style)
                }.getOrNull()
            }
            // Segments keep geometry order within a section, and sections keep their input order.
            polylines.addAll(sectionPolylines)
        }

        // The list can be empty when no section had spans or when every segment failed to build.
        return polylines
    }

    /**
     * Converts domain LineCapStyle to HERE SDK LineCap
     * Maps line ending styles for polyline rendering
     * Supports Butt, Square, and Round cap styles
     */
    private fun convertCapStyle(capStyle: LineCapStyle): LineCap {
        // The domain cap styles are translated one to one, and the exhaustive when forces a branch
        // for any new style.
        return when (capStyle) {
            LineCapStyle.Butt -> LineCap.BUTT
            LineCapStyle.Square -> LineCap.SQUARE
            LineCapStyle.Round -> LineCap.ROUND
        }
    }
}
