/*
 * Adapts a HERE SDK MapView to the domain RoutingMapView contract and turns map session state and
 * taps into MapEvent emissions on one shared flow. The init block starts several collectors on the
 * session's state flow, each with its own dedup rule, and they all feed _mapEvents. getView builds
 * the MapView and loads the scene for the selected theme. On success the scene callback sets
 * camera limits, applies the feature toggles, attaches the session and installs the tap listener.
 * The setters that touch mapView (traffic, weather, restrictions, orientNorth) rely on the
 * lateinit field, so they must run after getView.
 */
package com.garvarex.troy.routing.adapter.here.module

import android.content.Context
import android.os.Bundle
import android.view.View

import com.here.sdk.core.AngleRange
import com.here.sdk.gestures.TapListener
import com.here.sdk.mapview.MapContentSettings
import com.here.sdk.mapview.MapError
import com.here.sdk.mapview.MapMeasure
import com.here.sdk.mapview.MapMeasureRange
import com.here.sdk.mapview.MapScene
import com.here.sdk.mapview.MapScheme
import com.here.sdk.mapview.MapView
import com.garvarex.troy.routing.adapter.here.converter.HazardousMaterialTypeConverter
import com.garvarex.troy.routing.adapter.here.converter.TruckSpecificationConverter
import com.garvarex.troy.routing.adapter.here.converter.TunnelCategoryConverter
import com.garvarex.troy.routing.adapter.here.port.HERESearchEngine
import com.garvarex.troy.routing.adapter.here.port.ViewMapSession
import com.garvarex.troy.routing.adapter.here.port.WeatherTileRasterProvider
import com.garvarex.troy.routing.adapter.here.util.drawPOIMaskPin
import com.garvarex.troy.routing.adapter.here.util.equalsWithPrecision
import com.garvarex.troy.routing.adapter.here.util.isNavigating
import com.garvarex.troy.routing.adapter.here.util.toTouchTarget
import com.garvarex.troy.routing.adapter.here.util.updateBearingAnimation
import com.garvarex.troy.routing.adapter.nativebridge.module.ViewProvider
import com.garvarex.troy.routing.domain.model.MapEvent
import com.garvarex.troy.routing.domain.model.MapInitializationState
import com.garvarex.troy.routing.domain.model.MapTheme
import com.garvarex.troy.routing.domain.model.MapViewEvent
import com.garvarex.troy.routing.domain.model.MapViewTrackingMode
import com.garvarex.troy.routing.domain.model.RoutingPlatformState
import com.garvarex.troy.routing.domain.model.VehicleRestrictionsOverlayVisibility
import com.garvarex.troy.routing.domain.model.ViewArea
import com.garvarex.troy.routing.domain.module.RoutingMapView
import com.garvarex.troy.routing.domain.port.ConfigurationManager
import com.garvarex.troy.routing.domain.port.MapSession
import com.garvarex.troy.routing.utils.AndroidLogger
import com.garvarex.troy.routing.utils.throttle

import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class HERERoutingMapView(
    private val mapSession: MapSession,
    internal val searchEngine: HERESearchEngine,
    private val configurationManager: ConfigurationManager,
    val routingPlatformState: StateFlow<RoutingPlatformState>,
    private val parent: CoroutineContext,
) : RoutingMapView, ViewProvider, CoroutineScope {
    private val log = AndroidLogger("[TroyRouting][HERERoutingMapView]")
    /**
     * Every collector launched in init and every tap-handler coroutine runs in this scope.
     */
    override val coroutineContext: CoroutineContext = parent + Job()
    /**
     * With no replay or buffer, emit suspends until each current subscriber takes the event, and
     * events sent while nobody collects are lost.
     */
    internal val _mapEvents: MutableSharedFlow<MapEvent> = MutableSharedFlow()
    override val mapEvents: Flow<MapEvent> = _mapEvents

    /**
     * Maps a HERE feature name to its mode string, where null means disabled. setupMapFeatures
     * splits the map on that null, so traffic starts off.
     */
    private val mapFeatures: MutableMap<String, String?> =
        mutableMapOf(
            "traffic flow" to null,
        )

    private val truckSpecificationConverter: TruckSpecificationConverter = TruckSpecificationConverter()

    private val hazardousMaterialTypeConverter: HazardousMaterialTypeConverter = HazardousMaterialTypeConverter()

    private val tunnelCategoryConverter: TunnelCategoryConverter = TunnelCategoryConverter()

    /**
     * Holds the latest requested theme, even one set before any view exists, so getView and the
     * scene callback can load the most recent choice.
     */
    private var userSelected: MapTheme = MapTheme.DAY

    /**
     * Set in getView before the scene has finished loading, so a theme change after that point
     * reloads right away and one before it is only recorded.
     */
    private var initialLoadComplete: Boolean = false

    private lateinit var mapView: MapView

    private var weatherMapFeatureEnabled: Boolean = false

    private var weatherProvider: WeatherTileRasterProvider? = null

    init {
        log.v("init")

        // Bearing updates are sent only in forward-tracking or free mode. The predicate compares
        // with the last emitted state, so small drifts add up: after 10.0 is emitted, 10.6 is
        // dropped and 11.2 is sent.
        mapSession.mapViewState
            .filter {
                it.trackingMode == MapViewTrackingMode.TrackingForward ||
                    it.trackingMode == MapViewTrackingMode.Free
            }
            .distinctUntilChanged { old, new ->
                abs(old.bearing - new.bearing) < 1
            }
            .map(MapEvent::StateUpdated)
            .onEach(_mapEvents::emit)
            .launchIn(this)

        // Each tracking-mode change is sent on its own stream, so one state can reach subscribers
        // several times through the different collectors.
        mapSession.mapViewState
            .distinctUntilChangedBy { it.trackingMode }
            .map(MapEvent::StateUpdated)
            .onEach(_mapEvents::emit)
            .launchIn(this)

        mapSession.mapViewState
            .distinctUntilChangedBy { it.initializationState }
            .map(MapEvent::StateUpdated)
            .onEach(_mapEvents::emit)
            .launchIn(this)

        // Viewport updates go out only when not navigating, judged by the platform state at the
        // moment each map state arrives. They are also throttled to one second.
        mapSession.mapViewState
            .filter {
                !routingPlatformState.value.navigationState.isNavigating()
            }
            .throttle(1.seconds.inWholeMilliseconds)
            .distinctUntilChanged { old, new ->
                if (old.boundingBox != null && new.boundingBox != null) {
                    old.boundingBox.equalsWithPrecision(
                        other = new.boundingBox,
                        precision = 1e-3,
                    )
                } else {
                    old == new
                }
            }
            .map(MapEvent::StateUpdated)
            .onEach(_mapEvents::emit)
            .launchIn(this)

        // Of the view events, only native errors are forwarded.
        mapSession.mapViewEvent
            .filterIsInstance<MapViewEvent.NativeError>()
            .onEach(_mapEvents::emit)
            .launchIn(this)
    }

    /**
     * Loading is set first because the failure branch of the scene callback reports Failure only
     * while the state is still Loading. Each call builds a new MapView and replaces the stored
     * one.
     */
    override fun getView(context: Context): View {
        mapSession.setMapState(MapInitializationState.Loading)

        val mapView = MapView(context)
        log.e("Creating new MapView")
        val viewMapSession = mapSession as? ViewMapSession
        // The saved bundle and the lifecycle listener are used only when the session is a
        // ViewMapSession. Otherwise the view starts from an empty Bundle.
        mapView.onCreate(viewMapSession?.bundle ?: Bundle())
        viewMapSession?.let(mapView::addLifecycleListener)

        setThemeForView(mapView, userSelected)

        initialLoadComplete = true

        this.mapView = mapView

        return mapView
    }

    /**
     * Day and night load the app's JSON scene files, while satellite uses HERE's built-in
     * HYBRID_DAY scheme. The callback is told which theme was tried so it can see if the selection
     * changed in the meantime.
     */
    private fun setThemeForView(
        mapView: MapView,
        trying: MapTheme,
    ) {
        when (trying) {
            MapTheme.DAY -> {
                mapView.mapScene.loadScene(
                    GARVAREX_DAY_THEME_FILENAME,
                    mapSceneCallback(mapView, trying),
                )
            }
            MapTheme.NIGHT -> {
                mapView.mapScene.loadScene(
                    GARVAREX_NIGHT_THEME_FILENAME,
                    mapSceneCallback(mapView, trying),
                )
            }
            MapTheme.SATELLITE -> {
                mapView.mapScene.loadScene(
                    MapScheme.HYBRID_DAY,
                    mapSceneCallback(mapView, trying),
                )
            }
        }
    }

    @Suppress("CyclomaticComplexMethod", "LongMethod")
    private fun mapSceneCallback(
        mapView: MapView,
        triedTheme: MapTheme,
    ): (MapError?) -> Unit {
        // Runs once per scene load, for the first load and for every theme reload, so the success
        // steps repeat each time.
        return { err ->

            if (err == null) {
                mapSession.setMapState(MapInitializationState.Success)

                log.d("MapView successfully loaded")

                val cameraLimits = mapView.camera.limits
                // The camera is held between zoom 3 and 20. Tilt ranges are then set per zoom
                // level from TILT_LIMITS.
                cameraLimits.setZoomRange(ZOOM_LIMITS)

                TILT_LIMITS.forEach {
                    val (zoomLevel, tiltRange) = it
                    cameraLimits.setTiltRangeAtZoom(
                        MapMeasure(
                            MapMeasure.Kind.ZOOM_LEVEL,
                            zoomLevel,
                        ),
                        AngleRange(
                            tiltRange.first,
                            tiltRange.second,
                        ),
                    )
                }

                // Call with current mapfeatures to initially enable/disable
                setupMapFeatures(mapView.mapScene)

                // A theme change requested while loading reloads the scene with the latest selection
                if (triedTheme != userSelected) {
                    // The session is attached only by a load whose theme matches the current
                    // selection. A reload triggered here attaches in its own callback.
                    setThemeForView(mapView, userSelected)
                } else {
                    mapSession.attach(mapView)
                }

                // Replaces the tap listener on each successful load rather than adding another
                // one.
                setupMapGestureListeners(mapView)
            } else {
                log.e("MapView failed to load due to: $err $triedTheme")
                // A failed theme reload after a successful load leaves Success in place, because
                // Failure is reported only while still Loading.
                if (mapSession.mapViewState.value.initializationState == MapInitializationState.Loading) {
                    mapSession.setMapState(MapInitializationState.Failure(err.name))
                }
            }
        }
    }

    override fun setTheme(theme: MapTheme) {
        log.v("setTheme $theme")

        userSelected = theme

        // Before getView runs, only the choice is stored, and getView then loads it.
        if (!initialLoadComplete) return

        setThemeForView(mapView, theme)
    }

    override fun setTrafficVisible(visible: Boolean) {
        log.v("setTrafficVisible $visible")
        // An empty string turns the feature on with an empty mode, and null turns it off.
        mapFeatures["traffic flow"] = if (visible) "" else null
        setupMapFeatures(mapView.mapScene)
    }

    override fun setWeatherVisible(visible: Boolean) {
        log.v("setWeatherVisible $visible")
        weatherMapFeatureEnabled = visible
        // The weather provider is created on first enable and kept afterwards. Turning weather off
        // only toggles its layer through setupMapFeatures.
        if (visible && weatherProvider == null) {
            weatherProvider =
                WeatherTileRasterProvider(
                    mapView = mapView,
                    configManager = configurationManager,
                )
        }
        setupMapFeatures(
            mapScene = mapView.mapScene,
        )
    }

    override fun setVehicleRestrictionsOverlayVisible(
        visibility: VehicleRestrictionsOverlayVisibility,
    ) {
        log.v("setVehicleRestrictionsOverlayVisible $visibility")
        mapFeatures["vehicle restrictions"] =
            when (visibility) {
                // Disabling clears the SDK's restriction filter and removes the feature from the
                // enabled set.
                VehicleRestrictionsOverlayVisibility.Disabled -> {
                    MapContentSettings.resetVehicleRestrictionFilter()
                    null
                }
                is VehicleRestrictionsOverlayVisibility.TruckEnabled -> {
                    // Any exception from converting the specs or applying the filter is dropped by
                    // runCatching. The feature is then marked "active only" either way.
                    runCatching {
                        MapContentSettings.filterVehicleRestrictions(
                            truckSpecificationConverter.convertOutbound(visibility.specification),
                            visibility.hazardousMaterials.map {
                                hazardousMaterialTypeConverter.convertOutbound(it)
                            },
                            tunnelCategoryConverter.convertOutbound(visibility.tunnelCategory),
                        )
                    }
                    "active only"
                }
            }
        setupMapFeatures(mapView.mapScene)
    }

    override fun setPrincipalViewArea(area: ViewArea) {
        mapSession.updatePrincipalViewArea(area)
    }

    /**
     * Non-null entries are enabled with their value as the mode, and null entries are disabled.
     * The weather layer follows its own flag, and nothing happens to it until a provider exists.
     */
    private fun setupMapFeatures(mapScene: MapScene) {
        mapScene.enableFeatures(
            mapFeatures.filterValues { it != null }.mapValues { it.value.orEmpty() },
        )
        mapScene.disableFeatures(
            mapFeatures.filterValues { it == null }.keys.toList(),
        )
        weatherProvider?.setLayerEnabled(weatherMapFeatureEnabled)
    }

    private fun setupMapGestureListeners(mapView: MapView) {
        mapView.gestures.tapListener =
            TapListener { touchPoint ->
                val touchArea = touchPoint.toTouchTarget(TOUCH_TARGET_DIMENSION)
                mapView.pick(
                    MapScene.MapPickFilter(emptyList()),
                    touchArea,
                ) { result ->

                    val place = result?.mapContent?.pickedPlaces?.firstOrNull()
                    val marker = result?.mapItems?.markers?.firstOrNull()
                    val polygon = result?.mapItems?.polygons?.firstOrNull()

                    // Only one hit is handled, in this order: a map place first, then a marker,
                    // then a polygon.
                    if (place != null) {
                        // The pin is drawn at once. The function it returns is invoked after the
                        // search, whether the search found a place, found nothing, or threw, since
                        // runCatching keeps the exception from skipping that call.
                        val pin = drawPOIMaskPin(place.coordinates)(this@HERERoutingMapView.mapView)
                        launch {
                            runCatching {
                                searchEngine.searchByPickedPlace(place)
                                    ?.let {
                                        _mapEvents.emit(MapEvent.MapPoiPressed(it))
                                    }
                            }
                            pin.invoke()
                        }
                    } else if (marker != null) {
                        // A marker or polygon with no "id" string in its metadata produces no
                        // event.
                        marker.metadata?.getString("id")?.let {
                            launch {
                                val mapEvent = MapEvent.MapItemPicked(itemId = it)
                                _mapEvents.emit(mapEvent)
                            }
                        }
                    } else if (polygon != null) {
                        polygon.metadata?.getString("id")?.let {
                            launch {
                                val mapEvent = MapEvent.MapItemPicked(itemId = it)
                                _mapEvents.emit(mapEvent)
                            }
                        }
                    }
                }
            }
    }

    override fun startTracking(mode: MapViewTrackingMode) {
        mapSession.startTracking(mode)
    }

    override fun orientNorth() {
        val state = mapSession.mapViewState.value
        // In forward-tracking mode this does nothing. In other modes it animates the bearing to 0
        // from the current state.
        if (state.trackingMode != MapViewTrackingMode.TrackingForward) {
            mapView.camera.startAnimation(
                state.updateBearingAnimation(
                    0.0,
                ),
            )
        }
    }

    companion object {
        const val GARVAREX_DAY_THEME_FILENAME = "garvarex-here-map-day-theme.json"
        const val GARVAREX_NIGHT_THEME_FILENAME = "garvarex-here-map-night-theme.json"

        val ZOOM_LIMITS = MapMeasureRange(MapMeasure.Kind.ZOOM_LEVEL, 3.0, 20.0)
        /**
         * Each entry maps a zoom level to its minimum and maximum tilt. For example, zoom 20
         * allows 0 to 60 degrees, zoom 4 allows 0 to 20, and zoom 3 keeps the map flat.
         */
        val TILT_LIMITS: List<Pair<Double, Pair<Double, Double>>> =
            listOf(
                20.0 to (0.0 to 60.0),
                18.0 to (0.0 to 40.0),
                12.0 to (0.0 to 40.0),
                6.0 to (0.0 to 40.0),
                4.0 to (0.0 to 20.0),
                3.0 to (0.0 to 0.0),
            )

        const val TOUCH_TARGET_DIMENSION = 45.0
    }
}
