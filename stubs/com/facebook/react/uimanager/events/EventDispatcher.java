/* Stand-in for React Native's EventDispatcher (React Native is not served here): there is no JS
 * side, so each dispatched view event goes to a replaceable static listener (none: dropped). */
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

public class EventDispatcher {
    public interface Listener {
        void onEvent(int surfaceId, int viewTag, String eventName, WritableMap data);
    }

    private static volatile Listener listener;

    public static void setListener(Listener newListener) {
        listener = newListener;
    }

    public void dispatchEvent(Event event) {
        Listener l = listener;
        if (l != null) {
            l.onEvent(event.getSurfaceId(), event.getViewTag(), event.getEventName(), event.getEventData());
        }
    }
}
