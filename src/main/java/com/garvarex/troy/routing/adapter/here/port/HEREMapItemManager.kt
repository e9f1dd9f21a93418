/*
 * Keeps the map items shown on a HERE map view, keyed by item id, and reconciles them against each
 * new list passed to setMapItems. Each item is converted once to a drawable, and the drawable is
 * stored with the item it came from, so later calls can tell added, removed, changed and
 * visibility-only items apart. Changing the view erases the items from the old view and draws the
 * active set on the new one. The class also resolves references for the converter and for
 * bounding boxes: it returns avoidance shapes and looks up routes by id in the route manager's
 * current state.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.here.sdk.core.GeoBox
import com.here.sdk.mapview.MapView
import com.garvarex.troy.routing.adapter.here.converter.MapItemConverter
import com.garvarex.troy.routing.domain.model.GeoCircle
import com.garvarex.troy.routing.domain.model.GeoPolygon
import com.garvarex.troy.routing.domain.model.MapDrawable
import com.garvarex.troy.routing.domain.model.MapItem
import com.garvarex.troy.routing.domain.model.MapItemReferenceResolver
import com.garvarex.troy.routing.domain.model.MapRepresentation
import com.garvarex.troy.routing.domain.model.NavRoute
import com.garvarex.troy.routing.domain.model.RouteState
import com.garvarex.troy.routing.domain.port.MapItemManager
import com.garvarex.troy.routing.domain.port.RouteManager
import com.garvarex.troy.routing.utils.AndroidLogger
import java.util.UUID

/**
 * Implementation of [MapItemManager] using HERE Map SDK.
 */
class HEREMapItemManager(
    private val routeManager: RouteManager,
) : MapItemManager, MapItemReferenceResolver {
    private val log = AndroidLogger("[TroyRouting][HEREMapItemManager]")
    private var mapView: MapView? = null
    /**
     * Returns null both when no view is set and when the stored view is no longer valid, so every
     * draw or erase below skips a dead view.
     */
    private fun getMapView(): MapView? {
        val mapView = this.mapView ?: return null
        if (!mapView.isValid) {
            return null
        }
        return mapView
    }
    private val converter = MapItemConverter(this)

    private data class ActiveMapItem(
        val item: MapItem,
        val drawable: MapDrawable<MapView>,
    )

    // Map from item ID to drawable representation
    private val activeMapItems = mutableMapOf<String, ActiveMapItem>()

    override fun setMapView(mapView: MapView) {
        // Early return if mapView is the same
        if (getMapView() == mapView) {
            return
        }
        // Runs before the assignment so that erasing targets the outgoing view; once the field
        // changes, the old drawables could not be removed from it.
        clearMapItems()
        this.mapView = mapView
        if (mapView != null) {
            redrawMapItems()
        }
    }

    override fun setMapItems(mapItems: List<MapItem>) {
        // Collect the new item IDs for efficient lookup
        val newMapKeys = mapItems.map { it.id }.toSet()

        // Remove items that no longer exist
        val itemsToRemove = activeMapItems.keys.toSet() - newMapKeys
        for (itemId in itemsToRemove) {
            activeMapItems.remove(itemId)?.let { existingItem ->
                getMapView()?.let { existingItem.drawable.eraseFrom(it) }
            }
        }

        for (newItem in mapItems) {
            val existingDrawable = activeMapItems[newItem.id]

            if (existingDrawable == null) {
                // Item doesn't exist, create and draw it (if visible)
                runCatching {
                    converter.convertOutbound(newItem)
                }.onSuccess { newDrawable ->
                    activeMapItems[newItem.id] = ActiveMapItem(newItem, newDrawable)
                    // A null visible flag counts as visible; only an explicit false hides an item.
                    if (newItem.visible != false && getMapView() != null) {
                        getMapView()?.let { newDrawable.drawOn(it) }
                    }
                }.onFailure { log.e("Failed to convert map item ${newItem.id}: $it") }
                continue
            }

            // Compared with equals. If the new conversion fails, the old drawable is already
            // erased but the entry keeps the old item, so the next call sees the difference again
            // and retries.
            if (existingDrawable.item != newItem) {
                // Item changed, erase old and create new
                getMapView()?.let { existingDrawable.drawable.eraseFrom(it) }
                runCatching {
                    converter.convertOutbound(newItem)
                }.onSuccess { newDrawable ->
                    activeMapItems[newItem.id] = ActiveMapItem(newItem, newDrawable)
                    if (newItem.visible != false && getMapView() != null) {
                        getMapView()?.let { newDrawable.drawOn(it) }
                    }
                }
                continue
            }

            if (existingDrawable.item.visible != newItem.visible) {
                // Visibility changed
                if (newItem.visible != false) {
                    getMapView()?.let { existingDrawable.drawable.drawOn(it) }
                } else {
                    getMapView()?.let { existingDrawable.drawable.eraseFrom(it) }
                }
                // Keeps the drawable but stores the new item, so the next comparison starts from
                // the updated visibility.
                activeMapItems[newItem.id] = ActiveMapItem(newItem, existingDrawable.drawable)
            }
        }
    }

    private fun clearMapItems() {
        activeMapItems.values.forEach { drawable -> getMapView()?.let { drawable.drawable.eraseFrom(it) } }
    }

    private fun redrawMapItems() {
        activeMapItems.values.forEach { drawable ->
            if (drawable.item.visible != false) {
                getMapView()?.let { drawable.drawable.drawOn(it) }
            }
        }
    }

    override val currentMapItems: List<MapItem> get() = activeMapItems.values.map { it.item }

    /**
     * Includes only items whose avoidOnRoute is explicitly true and whose shape is a polygon or
     * circle. Items with any other shape are dropped, even when they are marked for avoidance.
     */
    override val avoidanceAreas: List<MapRepresentation> get() {
        return activeMapItems.values
            .filter { it.item.avoidOnRoute == true }
            .mapNotNull {
                when (val representation = it.item.representation) {
                    is GeoPolygon, is GeoCircle -> representation
                    else -> null
                }
            }
    }

    override fun boundingBoxFor(items: List<String>): GeoBox? {
        // Ids with no active item are skipped, as are items whose representation gives no bounding
        // box.
        val activeItems = items.mapNotNull { activeMapItems[it] }
        val boxes = activeItems.mapNotNull {
                it.item.representation.boundingBox(this)
            }
        return GeoBox.envelopeGeoBoxes(boxes)
    }

    /**
     * Checks the route under active navigation first, then the proposed routes, and returns null
     * when neither has this id.
     */
    override fun resolveRoute(id: UUID): NavRoute? {
        val state = routeManager.routeManagerState.value
        val currentRoute = state.currentRoute
        if (currentRoute is RouteState.RoutingNav) {
            if (currentRoute.route.navRouteUuid == id) {
                return currentRoute.route
            }
        }
        return state.proposedRoutes.firstOrNull { it.route.navRouteUuid == id }?.route
    }
}
