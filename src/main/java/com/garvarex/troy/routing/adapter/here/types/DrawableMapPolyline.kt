/*
 * Adapts a line made of several HERE polylines to the MapDrawable contract, adding or removing
 * every segment on the map view's scene as one unit.
 */
package com.garvarex.troy.routing.adapter.here.types

import com.here.sdk.mapview.MapPolyline
import com.here.sdk.mapview.MapView
import com.garvarex.troy.routing.domain.model.MapDrawable

/**
 * Class to wrap a list of [MapPolyline]s and implement [MapDrawable] so that the UI can draw
 * them on the [MapView].
 */
class DrawableMapPolyline(private val segments: List<MapPolyline>): MapDrawable<MapView> {
    override fun drawOn(mapView: MapView) {
        val mapScene = mapView.mapScene
        for (polyline: MapPolyline in segments) {
            mapScene.addMapPolyline(polyline)
        }
    }

    /**
     * Removes the same instances drawOn added; an empty list draws and erases nothing.
     */
    override fun eraseFrom(mapView: MapView) {
        val mapScene = mapView.mapScene
        for (polyline: MapPolyline in segments) {
            mapScene.removeMapPolyline(polyline)
        }
    }
}
