/*
 * Drives a map view for navigation: attach must receive the view before any rendering, after which
 * callers push proposed routes, the destination pin, initialization state and tracking mode.
 * Changes come back through a state flow for ongoing view state and a shared flow for one-shot
 * events. The principal view area must be updated whenever it changes so the camera can center
 * correctly.
 */
package com.garvarex.troy.routing.domain.port

import com.here.sdk.mapview.MapView
import com.garvarex.troy.routing.domain.model.AttachedNavigationSession
import com.garvarex.troy.routing.domain.model.MapInitializationState
import com.garvarex.troy.routing.domain.model.MapViewEvent
import com.garvarex.troy.routing.domain.model.MapViewState
import com.garvarex.troy.routing.domain.model.MapViewTrackingMode
import com.garvarex.troy.routing.domain.model.NavRoute
import com.garvarex.troy.routing.domain.model.ViewArea
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Controls for the MapViewController class, which orchestrates a MapView and
 * provides map utilities.
 */
interface MapSession {
    fun setProposedRoute(proposedRoutes: List<NavRoute>, currentRoute: NavRoute?)

    fun setActiveNavDestinationPin(currentRoute: NavRoute?)

    /**
     * MAPVIEW MUST BE PROVIDED OR THIS WILL BREAK!
     *
     * Add this before any subsequent rendering is queued in the ViewModel otherwise you won't see
     * anything. However, most UI implementations using this should not be allowed to
     * render the MapView until Router is initialized, anyway.
     */
    fun attach(mapView: MapView)

    /**
     * Mutable, so a navigation session can be linked or, with null, unlinked.
     */
    var attachedNavigationSession: AttachedNavigationSession?

    val mapViewState: StateFlow<MapViewState>
    val mapViewEvent: SharedFlow<MapViewEvent>

    fun setMapState(initializationState: MapInitializationState)

    fun startTracking(mode: MapViewTrackingMode)

    /**
     * Set the principal (non-3d) viewport when it changes.
     * We need this in order to center the camera properly.
     */
    fun updatePrincipalViewArea(area: ViewArea)
}
