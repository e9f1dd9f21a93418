/*
 * Adapts one HERE map polygon to the MapDrawable contract: drawing adds it to the map view's
 * scene, and erasing removes that same instance.
 */
package com.garvarex.troy.routing.adapter.here.types

import com.here.sdk.mapview.MapPolygon
import com.here.sdk.mapview.MapView
import com.garvarex.troy.routing.domain.model.MapDrawable

/**
 * Class to wrap a [MapPolygon] and implement [MapDrawable] so that the UI can draw it on the [MapView].
 */
class DrawableMapPolygon(private val polygon: MapPolygon): MapDrawable<MapView> {
    override fun drawOn(mapView: MapView) {
        mapView.mapScene.addMapPolygon(polygon)
    }

    override fun eraseFrom(mapView: MapView) {
        mapView.mapScene.removeMapPolygon(polygon)
    }
}
