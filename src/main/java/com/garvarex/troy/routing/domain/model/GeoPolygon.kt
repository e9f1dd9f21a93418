/*
 * Describes a styled polygon with optional inner boundaries. Its bounding box is built with
 * GeoBox.containing from the outer vertices only, so the inner boundaries never affect the result.
 */
package com.garvarex.troy.routing.domain.model

import com.here.sdk.core.GeoBox
import com.garvarex.troy.routing.adapter.here.converter.toGeoCoordinate
import com.garvarex.troy.routing.domain.types.Color

/**
 * Represents a displayable boundary(composed of a list of coordinate vertices) on a map, is not
 * linked to a map as it's just a data class (POJO)
 */
data class GeoPolygon(val vertices: List<GPSCoordinate>, val innerBoundaries: List<List<GPSCoordinate>>? = null, val fillColor: Color, val outlineColor: Color, val outlineWidthInPixels: Double) : MapRepresentation {
    override fun boundingBox(resolver: MapItemReferenceResolver): GeoBox {
        return GeoBox.containing(vertices.map { it.toGeoCoordinate() })
    }
}
