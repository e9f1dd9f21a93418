/* Stand-in for React Native's UIManagerHelper (React Native is not served here): finds the event
 * dispatcher for a view (one shared EventDispatcher, whose listener a host sets) and a view's
 * surface id (from its ThemedReactContext, else -1). */
package com.facebook.react.uimanager;

import android.content.Context;
import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.EventDispatcher;

public class UIManagerHelper {
    private static final EventDispatcher EVENT_DISPATCHER = new EventDispatcher();

    public static EventDispatcher getEventDispatcherForReactTag(ReactContext context, int reactTag) {
        return EVENT_DISPATCHER;
    }

    public static int getSurfaceId(View view) {
        return getSurfaceId(view.getContext());
    }

    public static int getSurfaceId(Context context) {
        return context instanceof ThemedReactContext ? ((ThemedReactContext) context).getSurfaceId() : -1;
    }
}
