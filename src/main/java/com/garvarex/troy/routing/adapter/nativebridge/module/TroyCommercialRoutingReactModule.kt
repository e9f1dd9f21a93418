/*
 * Exposes a routing library to React Native JavaScript and streams the library's updates back to
 * it. Each @ReactMethod converts its ReadableMap or ReadableArray arguments with a matching
 * converter, calls LibraryCommercialRoutingModule, and hands the promise and that block to settle.
 * Going the other way, the library's state and event flows are collected from construction on.
 * Each value is turned into an event name and ReadableMap pair and sent through the device event
 * emitter. Values arriving before React Native calls initialize() are dropped, not buffered. The
 * latest route calculation is kept so a CancelOngoingNavigation action can cancel it.
 */
package com.garvarex.troy.routing.adapter.nativebridge.module

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.garvarex.troy.routing.adapter.nativebridge.converter.ConfigurationUpdateConverter
import com.garvarex.troy.routing.adapter.nativebridge.converter.GPSCoordinateConverter
import com.garvarex.troy.routing.adapter.nativebridge.converter.LibraryInitConfigConverter
import com.garvarex.troy.routing.adapter.nativebridge.converter.MapItemsConverter
import com.garvarex.troy.routing.adapter.nativebridge.converter.ProxyConfigConverter
import com.garvarex.troy.routing.adapter.nativebridge.converter.RouteConfigurationConverter
import com.garvarex.troy.routing.adapter.nativebridge.converter.RoutingPlatformEventJSEventConverter
import com.garvarex.troy.routing.adapter.nativebridge.converter.RoutingPlatformStateJSEventConverter
import com.garvarex.troy.routing.adapter.nativebridge.converter.SimulatedTrackDataConverter
import com.garvarex.troy.routing.adapter.nativebridge.converter.UsageReportConverter
import com.garvarex.troy.routing.adapter.nativebridge.converter.UserActionConverter
import com.garvarex.troy.routing.adapter.nativebridge.util.settle
import com.garvarex.troy.routing.domain.model.UserAction
import com.garvarex.troy.routing.lib.module.LibraryCommercialRoutingModule
import com.garvarex.troy.routing.utils.AndroidLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.coroutines.CoroutineContext

/**
 * The same TAG is used by the annotation and by getName(), which is the name JavaScript uses to
 * find this module, so the two must stay equal.
 */
@ReactModule(name = TroyCommercialRoutingReactModule.TAG)
class TroyCommercialRoutingReactModule(
    private val reactContext: ReactApplicationContext,
    private val commercialRoutingModule: LibraryCommercialRoutingModule,
    parent: CoroutineContext,
) : ReactContextBaseJavaModule(reactContext),
    CoroutineScope {
    companion object {
        const val TAG = "TroyCommercialRoutingReactModule"
    }

    /**
     * Gives the module its own Job, which replaces any Job element in parent, so the flow
     * collectors and every coroutine launched here share this one Job.
     */
    override val coroutineContext: CoroutineContext = parent + Job()
    private val log = AndroidLogger("[TroyRouting][$TAG]")

    // Track active calculation job
    private var calcJob: Job? = null

    /**
     * Converters are created once per module instance and reused for every call: inbound ones turn
     * JS maps into library types, outbound ones turn library values into JS payloads.
     */
    private val routingPlatformStateUpdateConverter = RoutingPlatformStateJSEventConverter()
    private val routingPlatformEventConverter = RoutingPlatformEventJSEventConverter()
    private val usageReportConverter = UsageReportConverter()
    private val libraryInitConfigConverter = LibraryInitConfigConverter()
    private val userActionConverter = UserActionConverter()
    private val gpsCoordinateConverter = GPSCoordinateConverter()
    private val routeConfigurationConverter = RouteConfigurationConverter()
    private val configurationUpdateConverter = ConfigurationUpdateConverter()
    private val proxyConfigConverter = ProxyConfigConverter()
    private val mapItemsConverter = MapItemsConverter()
    private val simulatedTrackDataConverter = SimulatedTrackDataConverter()
    /**
     * Set only in initialize(); both collectors check it and discard every value that arrives
     * while it is still false.
     */
    private var moduleInitialized = false

    init {
        log.v("init")

        // Collection starts in the constructor on this scope, so it runs until the module's Job is
        // cancelled, and any state emitted before initialize() never reaches JS.
        commercialRoutingModule.state
            .onEach { state ->
                log.v("LibraryModule.state.collect: $state")
                if (!moduleInitialized) {
                    log.i("LibraryModule.state.collect before module initialization")
                    return@onEach
                }
                // A null from getOrNull() skips the emit, so a state the converter cannot turn
                // into a payload is silently not sent.
                routingPlatformStateUpdateConverter.resultOutbound(state).getOrNull()?.let {
                    emit(it)
                }
            }.launchIn(this)

        commercialRoutingModule.event
            .onEach { event ->
                log.v("LibraryModule.event.collect: $event")
                if (!moduleInitialized) {
                    log.i("LibraryModule.event.collect before module initialization")
                    return@onEach
                }
                // Same gate and same null-skipping as the state collector, applied to one-off
                // library events.
                routingPlatformEventConverter.resultOutbound(event).getOrNull()?.let { emit(it) }
            }.launchIn(this)
    }

    override fun getName(): String = TAG

    override fun invalidate() {
        super.invalidate()
        cancel()
    }

    /**
     * first is the JS event name and second the payload, both produced by the outbound converters.
     */
    private fun emit(event: Pair<String, ReadableMap>) {
        eventEmitter.emit(event.first, event.second)
    }

    /**
     * Looked up on the first emit, which can only happen after initialize() because both
     * collectors gate on moduleInitialized.
     */
    private val eventEmitter by lazy {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
    }

    override fun initialize() {
        log.v("initialize")
        // Set before super.initialize() so the collectors start forwarding as soon as React Native
        // has initialized the module.
        moduleInitialized = true
        super.initialize()
    }

    @ReactMethod
    fun initializeLibrary(libraryInitConfig: ReadableMap, promise: Promise) =
        settle(promise) {
            log.v("initializeLibrary")
            // Both the conversion and the library call run inside the block given to settle, so
            // they share its handling of the promise.
            val config = libraryInitConfigConverter.convertInbound(libraryInitConfig)
            // The library receives reactContext, which is an Android Context.
            commercialRoutingModule.initializeLibrary(config, reactContext)
        }

    @ReactMethod
    fun confirmConsent(promise: Promise) =
        settle(promise) {
            log.v("confirmConsent")
            commercialRoutingModule.confirmConsent()
        }

    @ReactMethod
    fun performUserAction(
        userAction: ReadableMap,
        promise: Promise,
    ) = settle(promise) {
        log.v("performUserAction")
        val action = userActionConverter.convertInbound(userAction)
        // The library hears about the action first; the local calculation job is cancelled only
        // afterwards.
        commercialRoutingModule.performUserAction(action)

        // Only this action touches calcJob, and the check skips a job that already finished or was
        // cancelled, for example when the route calculation has already settled.
        if (action is UserAction.CancelOngoingNavigation) {
            calcJob?.let { job ->
                if (!job.isCompleted && !job.isCancelled) {
                    log.v("Cancelling ongoing calculation job.")
                    job.cancel()
                }
            }
        }
    }

    @ReactMethod
    fun calculateRoute(
        destination: ReadableMap,
        routeConfiguration: ReadableMap,
        promise: Promise,
    ) = settle(promise) {
        log.v("calculateRoute")
        val gpsCoordinate = gpsCoordinateConverter.convertInbound(destination)
        val configuration = routeConfigurationConverter.convertInbound(routeConfiguration)
        commercialRoutingModule.calculateRoute(gpsCoordinate, configuration)
    }.also {
        // The value settle returns is kept in calcJob; each call replaces it, so a later
        // CancelOngoingNavigation reaches only the most recent calculation.
        calcJob = it
    }

    @ReactMethod
    fun getUsageReport(promise: Promise) =
        settle(promise) {
            log.v("getUsageReport")
            // A null report skips the converter and makes the block yield null.
            commercialRoutingModule.getUsageReport()?.let { usageReportConverter.convertOutbound(it) }
        }

    @ReactMethod
    fun updateConfiguration(
        configurationUpdate: ReadableMap,
        promise: Promise,
    ) = settle(promise) {
        log.v("updateConfiguration")
        val update = configurationUpdateConverter.convertInbound(configurationUpdate)
        commercialRoutingModule.updateConfiguration(update)
    }

    @ReactMethod
    fun startListeningForLocations(promise: Promise) =
        settle(promise) {
            log.v("startListeningForLocations")
            commercialRoutingModule.startListeningForLocations()
        }

    @ReactMethod
    fun updateProxyConfiguration(
        proxyConfig: ReadableMap,
        promise: Promise,
    ) = settle(promise) {
        log.v("updateProxyConfiguration")
        val config = proxyConfigConverter.convertInbound(proxyConfig)
        commercialRoutingModule.updateProxyConfiguration(config)
    }

    @ReactMethod
    fun setSimulatedLocation(
        location: ReadableMap,
        promise: Promise,
    ) = settle(promise) {
        log.v("setSimulatedLocation")
        // Uses the same coordinate converter as the calculateRoute destination, so both take the
        // same map shape.
        val coordinate = gpsCoordinateConverter.convertInbound(location)
        commercialRoutingModule.setSimulatedLocation(coordinate)
    }

    @ReactMethod
    fun setMapItems(
        mapItems: ReadableArray,
        promise: Promise,
    ) = settle(promise) {
        log.v("setMapItems")
        // The map items arrive as a ReadableArray rather than a map and are converted into a list
        // for the library.
        val list = mapItemsConverter.convertInbound(mapItems)
        commercialRoutingModule.setMapItems(list)
    }

    @ReactMethod
    fun getRemainingDistanceToCoordinate(
        coordinate: ReadableMap,
        promise: Promise,
    ) = settle(promise) {
        log.v("getRemainingDistanceToCoordinate")
        val gpsCoordinate = gpsCoordinateConverter.convertInbound(coordinate)
        // The JS name getRemainingDistanceToCoordinate maps to the library's distanceToCoordinate,
        // and the block yields its result.
        commercialRoutingModule.distanceToCoordinate(gpsCoordinate)
    }

    @ReactMethod
    fun getEncodedPolyline(promise: Promise) =
        launch {
            log.v("getEncodedPolyline")
            runCatching { commercialRoutingModule.getEncodedPolyline(promise::resolve) }.onFailure(promise::reject)
        }

    @ReactMethod
    fun setSimulatedTrack(
        params: ReadableMap,
        promise: Promise,
    ) = settle(promise) {
        log.v("setSimulatedTrack")
        val data = simulatedTrackDataConverter.convertInbound(params)
        commercialRoutingModule.setSimulatedTrack(data)
    }

    @ReactMethod
    fun startLocationRecording(promise: Promise) =
        settle(promise) {
            log.v("startLocationRecording")
            // Start, stop and export are separate calls and this module keeps no recording state,
            // so their order is left to JS and the library.
            commercialRoutingModule.startLocationRecording()
        }

    @ReactMethod
    fun stopLocationRecording(promise: Promise) =
        settle(promise) {
            log.v("stopLocationRecording")
            commercialRoutingModule.stopLocationRecording()
        }

    @ReactMethod
    fun exportLocationRecording(promise: Promise) =
        settle(promise) {
            log.v("exportLocationRecording")
            commercialRoutingModule.exportLocationRecording()
        }

    @ReactMethod
    fun clearTileCache(promise: Promise) =
        settle(promise) {
            log.v("clearTileCache")
            commercialRoutingModule.clearTileCache()
        }

    @ReactMethod
    fun setOfflineMode(enabled: Boolean, promise: Promise) =
        settle(promise) {
            // Primitive arguments such as this Boolean need no converter and go straight to the
            // library.
            log.v("setOfflineMode: $enabled")
            commercialRoutingModule.setOfflineMode(enabled)
        }

    @ReactMethod
    fun prefetchAroundCurrentLocationWithRadius(
        radiusInMeters: Double,
        promise: Promise,
    ) = settle(promise) {
        log.v("prefetchAroundCurrentLocationWithRadius: $radiusInMeters")
        // radiusInMeters arrives from JS as a Double and is passed on unchanged.
        commercialRoutingModule.prefetchAroundCurrentLocationWithRadius(radiusInMeters)
    }

    @ReactMethod
    fun prefetchAroundCurrentRouteOnIntervals(promise: Promise) =
        settle(promise) {
            log.v("prefetchAroundCurrentRouteOnIntervals")
            commercialRoutingModule.prefetchAroundCurrentRouteOnIntervals()
        }

    @ReactMethod
    fun getPrefetchCorridorLengthMeters(promise: Promise) =
        settle(promise) {
            log.v("getPrefetchCorridorLengthMeters")
            // The block yields the library's current corridor length, the value
            // setPrefetchCorridorLengthMeters below replaces.
            commercialRoutingModule.getPrefetchCorridorLengthMeters()
        }

    @ReactMethod
    fun stopPrefetchAroundRoute(promise: Promise) =
        settle(promise) {
            log.v("stopPrefetchAroundRoute")
            commercialRoutingModule.stopPrefetchAroundRoute()
        }

    @ReactMethod
    fun setPrefetchCorridorLengthMeters(
        value: Int,
        promise: Promise,
    ) = settle(promise) {
        log.v("setPrefetchCorridorLengthMeters: $value")
        // value arrives from JS as an Int and is passed to the library as is.
        commercialRoutingModule.setPrefetchCorridorLengthMeters(value)
    }
}
