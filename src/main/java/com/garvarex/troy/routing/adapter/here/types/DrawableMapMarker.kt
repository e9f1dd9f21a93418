/*
 * Adapts one HERE map marker to the MapDrawable contract, so the UI can add it to the map view's
 * scene or remove it.
 */
package com.garvarex.troy.routing.adapter.here.types

import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapView
import com.garvarex.troy.routing.domain.model.MapDrawable

/**
 * Class to wrap a [MapMarker] and implement [MapDrawable] so that the UI can draw it on the [MapView].
 */
class DrawableMapMarker(private val marker: MapMarker): MapDrawable<MapView> {
    override fun drawOn(mapView: MapView) {
        mapView.mapScene.addMapMarker(marker)
    }

    /**
     * Erasing removes the same marker instance that drawOn added.
     */
    override fun eraseFrom(mapView: MapView) {
        mapView.mapScene.removeMapMarker(marker)
    }
}
