package com.garvarex.troy.routing.domain.model

/**
 * Interface for a view that can be drawn to and erased from [MapView].
 *
 * The implementing class should ensure that items drawn multiple times on a [MapView] do not cause duplicates.
 * These rules apply:
 *
 * 1. Drawing the same item without erasing it results in the same drawing.
 * 2. If we draw a different item, and then erase the new item, the original item should be displayed.
 * 3. Drawing the same item object multiple times will result in only having one item on the [MapView].
 */
interface MapDrawable<in T> {
    /**
     * Draw this view's contents to [mapView].
     * Must be nonblocking.
     */
    fun drawOn(mapView: T)

    /**
     * Upon erasing from [mapView], this view should be visually identical to its state before `drawOn` was called,
     * including whether it was already drawn.
     * Must be nonblocking.
     */
    fun eraseFrom(mapView: T)
}
