/*
 * Acts on the shared HERE SDK engine created elsewhere, clearing its map cache and switching its
 * offline mode. Each call fetches the shared engine afresh. When none exists, it logs an error and
 * returns without throwing, so callers cannot tell success from a skipped call.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.here.sdk.core.engine.SDKNativeEngine
import com.here.sdk.maploader.SDKCache
import com.garvarex.troy.routing.domain.port.MapDataSourceManager
import com.garvarex.troy.routing.utils.AndroidLogger

/**
 * Implementation of [MapDataSourceManager] that uses
 * [com.here.sdk.maploader.SDKCache]
 *
 * Clears local tile cacher and enabled and disables offline mode by
 * using [com.here.sdk.core.engine.SDKNativeEngine.setOfflineMode]
 *
 */
internal class HEREMapDataSourceManager : MapDataSourceManager {

    private val log = AndroidLogger("[TroyRouting][HEREMapDataSourceManager]")

    init {
        log.v("init")
    }

    override suspend fun clearTileCache() {
        log.v("clearTileCache")
        val engine = SDKNativeEngine.getSharedInstance()
        if (engine == null) {
            log.e("failed to clear tile cache, no engine found")
            return
        }
        // clearCache reports through a callback, so this suspend function returns before clearing
        // finishes. Errors are only logged and never reach the caller.
        SDKCache.fromEngine(engine).clearCache { error ->
            if (error != null) {
                log.e("failed to clear tile cache: ${error}")
                return@clearCache
            }
        }
    }

    override suspend fun setOfflineMode(enabled: Boolean) {
        log.v("setOfflineMode: $enabled")
        // The mode is applied to whichever engine is shared at the time of the call.
        SDKNativeEngine.getSharedInstance()?.also {
            it.setOfflineMode(enabled)
        } ?: run {
            log.e("failed toggle offline mode, no sdk engine available")
        }
    }

}
