/*
 * Describes an image placed at one GPS position, with optional anchor, overlap, opacity and text
 * settings that default to null.
 */
package com.garvarex.troy.routing.domain.model

import com.here.sdk.core.GeoBox
import com.garvarex.troy.routing.adapter.here.converter.toGeoCoordinate

data class MapMarker(
    val position: GPSCoordinate,
    val image: MapImage,
    val anchor: Anchor? = null,
    val isOverlapAllowed: Boolean? = null,
    val opacity: Double? = null,
    val text: String? = null,
    val textStyle: TextStyle? = null,
) : MapRepresentation {

    /**
     * Builds a square 0.0001 degrees out on each side, so position 10.0, 20.0 yields corners
     * 9.9999, 19.9999 and 10.0001, 20.0001.
     */
    override fun boundingBox(resolver: MapItemReferenceResolver): GeoBox = GeoBox(
        GPSCoordinate(position.latitude - 0.0001, position.longitude - 0.0001).toGeoCoordinate(),
        GPSCoordinate(position.latitude + 0.0001, position.longitude + 0.0001).toGeoCoordinate()
    )
}
