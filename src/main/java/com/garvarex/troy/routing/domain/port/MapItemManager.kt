/*
 * Draws domain map items onto a map view that must be set first, because each setMapItems call
 * clears the map and replaces the current item list. It also computes a bounding box that encloses
 * items picked by string identifiers and exposes the current avoidance areas.
 */
package com.garvarex.troy.routing.domain.port

import com.here.sdk.core.GeoBox
import com.here.sdk.mapview.MapView
import com.garvarex.troy.routing.domain.model.MapItem
import com.garvarex.troy.routing.domain.model.MapRepresentation

interface MapItemManager {
    /**
     * MAPVIEW MUST BE PROVIDED OR THIS WILL BREAK!
     * Add this before any subsequent rendering is queued in the ViewModel otherwise you won't see
     * anything. However, most UI implementations using this should not be allowed to
     * render the MapView until Router is initialized, anyway.
     */
    fun setMapView(mapView: MapView)

    /**
     * Handle incoming MapItem requests.
     *
     * This will clear the map once per call and overwrite currentMapFeatures with [mapItems]
     */
    fun setMapItems(mapItems: List<MapItem>)

    /**
     * Reflects the list passed to the most recent setMapItems call.
     */
    val currentMapItems: List<MapItem>

    /**
     * Return a pretty box where all `items` are fully visible.
     */
    fun boundingBoxFor(items: List<String>): GeoBox?

    /**
     * Return current avoidance areas.
     */
    val avoidanceAreas: List<MapRepresentation>
}
