/*
 * Keeps a HERE SDK map view's camera, location indicator and drawn overlays in step with location,
 * bearing, language and navigation state, and publishes the resulting camera state as a StateFlow.
 * The init block subscribes to the location, bearing, configuration and principal-area flows.
 * attach binds a concrete MapView, installs gesture listeners and replays every recorded drawing
 * onto it. Draw functions are kept in lists so they survive view changes, and each returns an undo
 * lambda that is collected for later clearing. The tracking mode stored in the state decides how
 * location and bearing updates move the camera, and user gestures drop it to Free.
 */
package com.garvarex.troy.routing.adapter.here.port

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.here.sdk.core.GeoBox
import com.here.sdk.core.LanguageCode
import com.here.sdk.core.Location
import com.here.sdk.mapview.LocationIndicator
import com.here.sdk.mapview.MapCamera
import com.here.sdk.mapview.MapView
import com.here.sdk.mapview.MapViewBase
import com.here.sdk.mapview.MapViewLifecycleListener
import com.garvarex.troy.routing.adapter.here.converter.LanguageCodeConverter
import com.garvarex.troy.routing.adapter.here.converter.toGeoCoordinate
import com.garvarex.troy.routing.adapter.here.converter.toGpsCoordinate
import com.garvarex.troy.routing.adapter.here.util.GarvarexLocationIndicator
import com.garvarex.troy.routing.adapter.here.util.drawBasicPin
import com.garvarex.troy.routing.adapter.here.util.drawPath
import com.garvarex.troy.routing.adapter.here.util.drawRoute
import com.garvarex.troy.routing.adapter.here.util.lookAt
import com.garvarex.troy.routing.adapter.here.util.log
import com.garvarex.troy.routing.adapter.here.util.panToAnimation
import com.garvarex.troy.routing.adapter.here.util.panToPrincipalPoint
import com.garvarex.troy.routing.adapter.here.util.toRectangle2D
import com.garvarex.troy.routing.adapter.here.util.trackingForwardAnimation
import com.garvarex.troy.routing.constants.GarvarexColors
import com.garvarex.troy.routing.domain.model.AttachedNavigationSession
import com.garvarex.troy.routing.domain.model.GPSCoordinate
import com.garvarex.troy.routing.domain.model.MapInitializationState
import com.garvarex.troy.routing.domain.model.MapViewError
import com.garvarex.troy.routing.domain.model.MapViewEvent
import com.garvarex.troy.routing.domain.model.MapViewState
import com.garvarex.troy.routing.domain.model.MapViewTrackingMode
import com.garvarex.troy.routing.domain.model.NavRoute
import com.garvarex.troy.routing.domain.model.ViewArea
import com.garvarex.troy.routing.domain.port.BearingProvider
import com.garvarex.troy.routing.domain.port.ConfigurationManager
import com.garvarex.troy.routing.domain.port.LocationProvider
import com.garvarex.troy.routing.domain.port.MapItemManager
import com.garvarex.troy.routing.domain.port.MapSession
import com.garvarex.troy.routing.utils.AndroidLogger
import com.garvarex.troy.routing.utils.throttle
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

/**
 * Serves as its own coroutine scope and as both an activity lifecycle and a map view lifecycle
 * listener; the lifecycle methods only run once the instance is registered with the Application
 * and the map view.
 */
internal class ViewMapSession(
    private val locationProvider: LocationProvider,
    private val bearingProvider: BearingProvider,
    private val configurationManager: ConfigurationManager,
    private val mapItemManager: MapItemManager,
    parent: CoroutineContext,
) : MapSession, CoroutineScope, Application.ActivityLifecycleCallbacks, MapViewLifecycleListener {
    /**
     * A child Job of the parent context: the collectors launched in init are cancelled along with
     * the parent, while cancelling this Job alone leaves the parent running.
     */
    override val coroutineContext = parent + Job(parent[Job])

    private val log = AndroidLogger("[TroyRouting][ViewMapSession]")

    private val languageCodeConverter = LanguageCodeConverter()

    /**
     * Assigned in init because the initial camera target depends on the last known location.
     */
    private val _mapViewState: MutableStateFlow<MapViewState>
    override val mapViewState: StateFlow<MapViewState>
    private val _mapViewEvent = MutableSharedFlow<MapViewEvent>()
    override val mapViewEvent: SharedFlow<MapViewEvent> = _mapViewEvent

    /**
     * Draw functions are recorded so they can be replayed onto each newly attached view; each
     * returns an undo lambda. The first list holds route preview drawings and the second holds
     * active-navigation drawings.
     */
    private val drawn: MutableList<(MapView) -> () -> Unit> = mutableListOf()
    private val activeNavDrawn: MutableList<(MapView) -> () -> Unit> = mutableListOf()

    /**
     * Undo lambdas returned by the draw functions for the currently attached view; invoking one
     * removes its overlay.
     */
    private val clear: MutableList<() -> Unit> = mutableListOf()
    private val activeNavClear: MutableList<() -> Unit> = mutableListOf()

    /**
     * Created on first use and seeded with the last known location, so the indicator appears at
     * once instead of waiting for the next location emission.
     */
    private val locationIndicator by lazy {
        GarvarexLocationIndicator.garvarexIndicator().apply {
            isAccuracyVisualized = true
            locationIndicatorStyle = LocationIndicator.IndicatorStyle.PEDESTRIAN

            locationProvider.locations.value?.let {
                updateLocation(it)
            }
        }
    }

    override var attachedNavigationSession: AttachedNavigationSession? = null
        set(value) {
            log.v("setAttachedNavigationSession to $value")
            // Before replacing a session, stops its camera tracking, stops the session and removes
            // its active-navigation overlays; setting null therefore falls back to the default
            // indicator on the next rendering setup.
            if(field != null) {
                field?.stopTrack?.invoke()
                field?.stop?.invoke()
                clearActiveNavDisplay()
            }
            field = value
            // With a view attached, rendering is rebuilt immediately and tracking is forced back
            // to north so the camera follows the new setup.
            mapView?.let {
                setupPositionRendering(mapView = it, attachedNavigationSession = field, forceTracking = true)
            }
        }

    /**
     * Saved instance state captured when the activity is created.
     */
    var bundle: Bundle? = null
    // only hands out the map view while it is still valid
    var mapView: MapView? = null
        get() {
            // Because an invalid view reads as null, every mapView?. call in this class silently
            // does nothing once the view is no longer valid.
            return field?.takeIf { it.isValid }
        }

    init {
        log.v("init")
        // seed the initial camera target with the last known location, if there is one
        val initialCoordinate = locationProvider.locations.value?.let {
            return@let it.coordinates.toGpsCoordinate()
        } ?: GPSCoordinate(0.0, 0.0)

        // The initial state is Loading at zoom 11, with no bearing or tilt, north tracking, the
        // whole screen as the principal area, and no bounding box until the camera reports one.
        _mapViewState = MutableStateFlow(
            MapViewState(
                initializationState = MapInitializationState.Loading,
                bearing = 0.0,
                tilt = 0.0,
                zoom = 11.0,
                target = initialCoordinate,
                trackingMode = MapViewTrackingMode.TrackingNorth,
                principalArea = ViewArea.EntireScreen,
                boundingBox = null
            )
        )
        mapViewState = _mapViewState

        // Each non-null location moves the indicator and, depending on the tracking mode, the
        // camera.
        locationProvider.locations.filterNotNull().onEach {
            log.v("locationProvider.locations.collect: ${it.log()}")
            updateCurrentLocation(it)
        }.launchIn(this)


        // Bearing updates pass through throttle(175) before steering the camera; only
        // TrackingForward reacts to them.
        bearingProvider.currentBearingDeg.throttle(175).onEach {
            updateMapBearing(it)
        }.launchIn(this)

        // Re-frames only when the principal area changes, not on each camera update written into
        // the same state.
        mapViewState.distinctUntilChangedBy { it.principalArea }.onEach {
            mapView?.updatePrincipalView()
        }.launchIn(this)

        // The map language follows the configured locale; if conversion fails, EN_US is used.
        // setPrimaryLanguage is static, so it affects all map views.
        configurationManager.map { it.language }.onEach { garvarexLocale ->
            MapView.setPrimaryLanguage(
                languageCodeConverter.resultOutbound(garvarexLocale).getOrDefault(LanguageCode.EN_US)
            )
        }.launchIn(this)
    }

    /**
     * The order matters: gestures and camera first, then indicator or session setup, then the
     * drawing replay, and only then is the view stored. With a session attached,
     * setupPositionRendering clears route drawings before the replay runs.
     */
    override fun attach(mapView: MapView) {
        log.v("attach")
        setupStopTrackGestureListeners(mapView)

        mapView.camera.setupCamera()
        setupPositionRendering(
            mapView = mapView,
            attachedNavigationSession = attachedNavigationSession,
            forceTracking = false
        )

        // Replays every recorded drawing onto the new view and collects the fresh undo lambdas.
        drawn.forEach { clear += it(mapView) }
        activeNavDrawn.forEach { activeNavClear += it(mapView) }

        // The map item manager shares the same view, and a final push of the last location
        // positions the camera at once.
        this.mapView = mapView
        mapItemManager.setMapView(mapView)
        locationProvider.locations.value?.let {
            updateCurrentLocation(it)
        }
    }

    /**
     * Records the drawing and, if a view is attached, draws it now; otherwise drawing waits until
     * attach.
     */
    private fun addDraw(drawFunction: (MapView) -> () -> Unit) {
        drawn.add(drawFunction)
        mapView?.let {
            clear += drawFunction(it)
        }
    }

    private fun addActiveNavDraw(drawFunction: (MapView) -> () -> Unit) {
        activeNavDrawn.add(drawFunction)
        mapView?.let {
            activeNavClear += drawFunction(it)
        }
    }

    override fun setProposedRoute(
        proposedRoutes: List<NavRoute>,
        currentRoute: NavRoute?
    ) {
        log.v("setProposedRoute: $proposedRoutes, $currentRoute")

        // Removes the previous preview drawings before anything new is drawn.
        clearDisplay()

        // An empty proposal list means there is no preview, so the camera goes back to navigation
        // or north tracking and the method returns.
        val proposed = proposedRoutes.firstOrNull() ?: run {

            // With a session attached, the mode becomes Navigating, and if the session has a
            // startTrack the camera is left to it.
            attachedNavigationSession?.let { session ->
                _mapViewState.update {
                    it.copy(trackingMode = MapViewTrackingMode.Navigating)
                }
                if (session.startTrack != null) {
                    return
                }
            }

            // Otherwise falls back to north tracking and pans to the principal point.
            startTracking(MapViewTrackingMode.TrackingNorth)
            val principalArea = this.mapViewState.value.principalArea
            mapView?.camera?.startAnimation(principalArea.panToPrincipalPoint())

            return
        }

        // Any proposal stops session camera tracking so it does not override the preview framing
        // below.
        attachedNavigationSession?.stopTrack?.invoke()

        if (currentRoute == null) {
            // this is the first time we are navigating.

            proposed.hereRoute.geometry.vertices.lastOrNull()?.also {
                addDraw(drawBasicPin(it))
            }

            // With several proposals and no current route, only the destination pin is drawn, with
            // no route line and no reframing.
            if (proposedRoutes.size == 1) {
                addDraw(drawRoute(proposed))

                val box = GeoBox.containing(proposed.hereRoute.geometry.vertices)
                // A null box leaves the tracking mode unchanged.
                if (box != null) {
                    startTracking(MapViewTrackingMode.TrackingArea(box))
                }

            }
        } else {
            // we already have navigation!
            // draw both routes and frame the part of the proposed route that is still ahead of the current location

            addDraw(drawPath(proposed.hereRoute.geometry.vertices, GarvarexColors.BLUE.asHEREColor))
            // The proposed route is drawn in blue and the current route in gray, followed by the
            // proposed destination pin.
            addDraw(drawPath(currentRoute.hereRoute.geometry.vertices, GarvarexColors.GRAY.asHEREColor))

            proposed.hereRoute.geometry.vertices.lastOrNull()?.also {
                addDraw(drawBasicPin(it))
            }

            // Frames only the part of the route still ahead. For example, with 100 vertices and
            // the nearest at index 40, the box covers vertices 40 to 99. If that yields no box, or
            // there is no location, the whole geometry is framed.
            val geoBox = proposed.hereRoute.geometry.let { geometry ->
                val location = locationProvider.locations.value
                if (location != null) {
                    val nearestIndex = geometry.getNearestIndexTo(location.coordinates)
                    GeoBox.containing(geometry.vertices.slice(nearestIndex.toInt() until geometry.vertices.size))
                        ?: GeoBox.containing(geometry.vertices)
                } else {
                    GeoBox.containing(geometry.vertices)
                }
            }

            if (geoBox != null) {
                startTracking(MapViewTrackingMode.TrackingArea(geoBox))
            }
        }
    }

    /**
     * The pin goes into the active-navigation lists, so clearDisplay leaves it alone; only
     * clearActiveNavDisplay removes it.
     */
    override fun setActiveNavDestinationPin(currentRoute: NavRoute?) {
        currentRoute?.hereRoute?.geometry?.vertices?.lastOrNull()?.also {
            addActiveNavDraw(drawBasicPin(it))
        }
    }

    override fun startTracking(mode: MapViewTrackingMode) {
        log.v("setTracking")

        // The previous mode is kept so it can be restored if MapItems framing fails.
        val currentViewTrackingMode = mapViewState.value.trackingMode
        _mapViewState.value = mapViewState.value.copy(trackingMode = mode)

        when (mode) {
            is MapViewTrackingMode.Free -> Unit
            is MapViewTrackingMode.MapItems -> {
                // Fits the items into the principal area, inset by the margin and bounded by the
                // zoom limits; with no view, only the mode is recorded.
                mapView?.let { mapView ->
                    val geoRect = mapItemManager.boundingBoxFor(mode.items)
                    if (geoRect != null) {
                        val viewRect = mapViewState.value.principalArea
                        val animation = viewRect.toRectangle2D(
                            mapView.viewportSize,
                            mode.margin
                        ).let {
                            geoRect.panToAnimation(it, mode.minZoom, mode.maxZoom)
                        }
                        mapView.camera.startAnimation(animation)
                    } else {
                        // Without a bounding box, restores the previous mode and emits
                        // NO_TRACKING_ITEMS in a coroutine because emit suspends; with no
                        // collector at that moment, the event is lost.
                        _mapViewState.value = mapViewState.value.copy(trackingMode = currentViewTrackingMode)
                        launch {
                            _mapViewEvent.emit(MapViewEvent.NativeError(MapViewError.NO_TRACKING_ITEMS))
                        }
                    }
                }
            }
            is MapViewTrackingMode.TrackingArea -> {
                mapView?.let {
                    it.panToArea(mode.area)
                }
            }
            is MapViewTrackingMode.Navigating -> {
                // Navigating hands the camera to the session's own tracking.
                attachedNavigationSession?.let {
                    log.v("setTracking - attachedNavigationSession was not null. Running startTrack()")
                    it.startTrack.invoke()
                }
            }
            else -> {
                // Covers TrackingNorth and TrackingForward: pushing the last location animates the
                // camera immediately instead of waiting for the next fix.
                locationProvider.locations.value?.let {
                    log.v("setTracking - Had a current location. Running updateCurrentLocation")
                    updateCurrentLocation(it)
                }
            }
        }
    }

    /**
     * The principal-area collector in init performs the actual re-framing.
     */
    override fun updatePrincipalViewArea(area: ViewArea) {
        log.v("updatePrimaryViewArea")
        _mapViewState.update {
            it.copy(principalArea = area)
        }
    }

    /**
     * Runs the undo lambdas and forgets the route drawings so they are not replayed on the next
     * attach.
     */
    private fun clearDisplay() {
        log.v("clearDisplay")
        clear.forEach { it.invoke() }
        clear.clear()
        log.v("have run clears")
        drawn.clear()
        log.v("have cleared drawings")
    }

    private fun clearActiveNavDisplay() {
        log.v("clearActiveNavDisplay")
        activeNavClear.forEach { it.invoke() }
        activeNavClear.clear()
        log.v("have run active nav clears")
        activeNavDrawn.clear()
        log.v("have cleared active nav drawings")
    }

    /**
     * A pan or pinch-rotate gesture stops session tracking and switches to Free, so later location
     * updates no longer move the camera.
     */
    private fun setupStopTrackGestureListeners(mapView: MapView) {
        mapView.gestures.setPanListener { _, _, _, _ ->
            attachedNavigationSession?.stopTrack?.invoke()
            _mapViewState.value = mapViewState.value.copy(trackingMode = MapViewTrackingMode.Free)
        }

        mapView.gestures.setPinchRotateListener { _, _, _, _, _ ->
            attachedNavigationSession?.stopTrack?.invoke()
            _mapViewState.value = mapViewState.value.copy(trackingMode = MapViewTrackingMode.Free)
        }
    }

    /**
     * Points the camera from the current state, then writes every camera change back into it;
     * updateMapBearing reads its target from this mirrored state.
     */
    private fun MapCamera.setupCamera() {
        lookAt(mapViewState.value)
        addListener { cameraState ->
            _mapViewState.update {
                it.copy(
                    bearing = cameraState.orientationAtTarget.bearing,
                    tilt = cameraState.orientationAtTarget.tilt,
                    zoom = cameraState.zoomLevel,
                    target = cameraState.targetCoordinates.toGpsCoordinate(),
                    boundingBox = boundingBox
                )
            }
        }
    }

    override fun setMapState(initializationState: MapInitializationState) {
        _mapViewState.update {
            it.copy(initializationState = initializationState)
        }
    }

    private fun setupPositionRendering(
        mapView: MapView,
        attachedNavigationSession: AttachedNavigationSession?,
        forceTracking: Boolean,
    ) {
        log.v("setupPositionRendering forceTracking:${forceTracking}")

        // if forceTracking is set to true, we'll be setting up the view based on current location - which means we should
        // switch to North tracking
        if (forceTracking)
            // Resetting to north first means setupAttachedNavigationSession sees a non-Free mode
            // and starts session tracking.
            _mapViewState.value = mapViewState.value.copy(
                trackingMode = MapViewTrackingMode.TrackingNorth
            )

        if (attachedNavigationSession == null) {
            setupDefaultLocationIndicator(mapView)
        } else {
            setupAttachedNavigationSession(mapView, attachedNavigationSession)
        }

        if (forceTracking) {
            // Runs after the renderer setup, so the mode ends as TrackingNorth and the last known
            // location is pushed to the camera.
            startTracking(MapViewTrackingMode.TrackingNorth)
        }
    }

    /**
     * When not navigating, we customize the location indicator for us
     */
    private fun setupDefaultLocationIndicator(mapView: MapView) {
        log.v("setupDefaultLocationIndicator")
        locationIndicator.enable(mapView)
        mapView.let {
            // A zero width or height means the view is not laid out yet, so the pan to the
            // principal point is skipped.
            if (it.width == 0 || it.height == 0)
                return
            val principalArea = mapViewState.value.principalArea
            it.camera.startAnimation(
                principalArea.panToPrincipalPoint()
            )
        }
    }

    /**
     * If were navigating, we have a session to create and use.
     */
    private fun setupAttachedNavigationSession(
        mapView: MapView,
        attachedNavigationSession: AttachedNavigationSession,
    ) {
        log.v("setupAttachedNavigationSession")

        // for now, lets disable the location indicator provided by the map view
        locationIndicator.disable()

        // for now lets clear the map view of any existing paths
        clearDisplay()

        // Respects a Free mode chosen by a user gesture; otherwise starts session tracking and
        // marks the state as Navigating before the session starts on the view.
        if (mapViewState.value.trackingMode == MapViewTrackingMode.Free) {
            attachedNavigationSession.stopTrack.invoke()
        } else {
            attachedNavigationSession.startTrack.invoke()
            _mapViewState.update {
                it.copy(
                    trackingMode = MapViewTrackingMode.Navigating
                )
            }
        }
        attachedNavigationSession.start.invoke(mapView)
    }

    private fun updateCurrentLocation(
        location: Location
    ) {
        log.v("updateCurrentLocation")
        // The indicator is always updated; the camera moves only in TrackingForward, using the
        // location and current bearing, or in TrackingNorth.
        locationIndicator.updateLocation(location)
        when (mapViewState.value.trackingMode) {
            MapViewTrackingMode.Free -> Unit
            MapViewTrackingMode.Navigating -> Unit
            MapViewTrackingMode.TrackingForward -> {
                mapView?.camera?.startAnimation(
                    location.coordinates.trackingForwardAnimation(
                        bearingProvider.currentBearingDeg.value.toDouble()
                    )
                )
            }
            MapViewTrackingMode.TrackingNorth -> {
                mapView?.camera?.let {
                    it.startAnimation(
                        location.panToAnimation()
                    )
                }
            }
            is MapViewTrackingMode.MapItems -> Unit
            is MapViewTrackingMode.TrackingArea -> Unit
        }
    }


    /**
     * Only TrackingForward reacts. Running animations are cancelled so the new heading is not
     * queued behind them, and the camera target mirrored from the listener is used rather than the
     * newest location.
     */
    private fun updateMapBearing(newBearing: Double) {
        when (mapViewState.value.trackingMode) {
            MapViewTrackingMode.TrackingForward -> {
                val lookAtCenter = mapViewState.value.target.toGeoCoordinate()
                mapView?.let {
                    it.camera.cancelAnimations()
                    it.camera.startAnimation(lookAtCenter.trackingForwardAnimation(newBearing))
                }
            }
            else -> Unit
        }
    }

    /**
     * TrackingArea re-fits its box into the new principal area; every other mode pans to the
     * principal point.
     */
    private fun MapView.updatePrincipalView() {
        when (val trackingMode = mapViewState.value.trackingMode) {
            is MapViewTrackingMode.TrackingArea -> {
                panToArea(trackingMode.area)
            }
            else -> {
                camera.startAnimation(
                    mapViewState.value.principalArea.panToPrincipalPoint()
                )
            }
        }
    }

    /**
     * Fits the box into the principal area, passing a 0.1 margin to toRectangle2D.
     */
    private fun MapView.panToArea(geoArea: GeoBox) {
        camera.startAnimation(
            geoArea.panToAnimation(
                mapViewState.value.principalArea.toRectangle2D(
                    viewportSize,
                    0.1
                )
            )
        )
    }

    // -------------------------------------
    // LIFECYCLE CALLBACKS
    // -------------------------------------

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        log.v("onActivityCreated")
        // Saved for later use; the map view itself receives state only through
        // onActivitySaveInstanceState.
        bundle = savedInstanceState
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        log.e("onActivityResumed")
        // Activity resume, pause, save and destroy are forwarded to the map view only while it is
        // still valid.
        mapView?.onResume()
    }

    override fun onActivityPaused(activity: Activity) {
        log.e("onActivityPaused")
        mapView?.onPause()
    }

    override fun onActivityStopped(activity: Activity) {}


    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        log.v("onSaveInstanceState")
        mapView?.onSaveInstanceState(outState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        log.e("onActivityDestroyed")
        mapView?.onDestroy()
    }

    /**
     * Drops the undo lambdas without invoking them, while the recorded draw functions remain and
     * are replayed on the next attach.
     */
    override fun onDestroy() {
        clear.clear()
        activeNavClear.clear()
    }

    // -------------------------------------
    // MAP VIEW LIFECYCLE LISTENER
    // -------------------------------------

    override fun onAttach(mapView: MapViewBase) {
        // no-op
    }

    override fun onDetach(mapView: MapViewBase) {
        // no-op
    }

    override fun onResume() {
        // no-op
    }

    override fun onPause() {
        // no-op
    }
}
