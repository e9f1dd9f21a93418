/* Stand-in for the HERE SDK's SDKCache (the real SDK is not served here): the map data cache of an
 * engine. The stand-in keeps no map data, so clearing succeeds at once on the calling thread. */
package com.here.sdk.maploader;

import com.here.sdk.core.engine.SDKNativeEngine;

public final class SDKCache {
    public interface ClearCacheCallback {
        void onCompleted(MapLoaderError error);
    }

    private final SDKNativeEngine engine;

    private SDKCache(SDKNativeEngine engine) {
        this.engine = engine;
    }

    public static SDKCache fromEngine(SDKNativeEngine engine) {
        return new SDKCache(engine);
    }

    public void clearCache(ClearCacheCallback callback) {
        callback.onCompleted(null);
    }
}
