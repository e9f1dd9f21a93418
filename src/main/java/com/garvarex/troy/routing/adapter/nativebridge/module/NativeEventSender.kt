/*
 * Lets a React Native native view send named events with a data payload back to JavaScript.
 * Implementers supply the context, surface id and view tag. The default sendEvent wraps the name
 * and data in a private Event subclass and hands it to the dispatcher for that tag.
 */
package com.garvarex.troy.routing.adapter.nativebridge.module

import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.events.Event
import com.garvarex.troy.routing.utils.AndroidLogger

interface NativeEventSender {
    val reactContext: ReactContext
    val surfaceId: Int
    val viewTag: Int
    fun sendEvent(name: String, data: WritableMap) {
        // If no dispatcher is found for the view tag, the event is dropped. Only log lines are
        // written, and no exception reaches the caller.
        UIManagerHelper.getEventDispatcherForReactTag(reactContext, viewTag)?.dispatchEvent(
            NativeEvent(surfaceId, viewTag, name, data)
        ) ?: run {
            AndroidLogger("[TroyRouting][NativeEventSender]").apply {
                v("init")
                e("Failed to send event")
            }
        }
    }

    /**
     * Carries the name and payload unchanged. The event name is therefore whatever string the
     * caller passes to sendEvent.
     */
    private class NativeEvent(
        surfaceId: Int,
        viewTagId: Int,
        private val name: String,
        private val data: WritableMap
    ) : Event<NativeEvent>(surfaceId, viewTagId) {

        override fun getEventName(): String {
            return name
        }

        override fun getEventData(): WritableMap {
            return data
        }
    }
}
