/*
 * Base map view that forwards domain map events to React Native. initializeView collects the event
 * flow in the view's own coroutine scope, converts each event into a name and payload pair, and
 * sends it through sendEvent. It then adds the subclass's map view as a child. Nothing in this
 * class starts the collection, so initializeView has to be called after construction.
 */
package com.garvarex.troy.routing.adapter.nativebridge.module

import android.widget.FrameLayout
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.garvarex.troy.routing.adapter.nativebridge.converter.MapEventConverter
import com.garvarex.troy.routing.domain.module.RoutingMapView
import com.garvarex.troy.routing.utils.AndroidLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.coroutines.CoroutineContext

abstract class TroyRoutingMapView(
    override val reactContext: ReactContext,
    parent: CoroutineContext
) : FrameLayout(reactContext), RoutingMapView, ViewProvider, NativeEventSender, CoroutineScope {

    override val coroutineContext: CoroutineContext = parent + Job()

    private val log = AndroidLogger("[TroyRouting][TroyRoutingMapView]").apply { v("init") }

    override val viewTag: Int
        get() = this.id

    override val surfaceId: Int
        get() = UIManagerHelper.getSurfaceId(this)

    private val mapEventConverter = MapEventConverter()

    fun initializeView() {
        // Events that fail to convert are dropped, and collection continues with the next one.
        mapEvents.onEach { event ->
            mapEventConverter.resultOutbound(event)
                .onSuccess {
                    log.v("sending new event ${it.first}, ${it.second}")
                    sendEvent(it.first, it.second)
                }
        }.launchIn(this)

        addView(getView(reactContext))
    }
}
