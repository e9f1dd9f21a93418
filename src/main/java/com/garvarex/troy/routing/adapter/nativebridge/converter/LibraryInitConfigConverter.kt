/*
 * Builds a LibraryInitConfig from a bridge map. keyId and keySecret are required. The proxy
 * config, low-memory flag and debug configs are optional and fall back to null or false when
 * absent, and proxy parsing is delegated to ProxyConfigConverter.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.adapter.nativebridge.util.tryGetBoolean
import com.garvarex.troy.routing.domain.model.LibraryInitConfig
import com.garvarex.troy.routing.domain.model.ProxyConfig
import com.garvarex.troy.routing.utils.Converter

class LibraryInitConfigConverter : Converter<LibraryInitConfig, ReadableMap> {

    companion object {
        const val KEY_ID_KEY = "keyId"
        const val KEY_SECRET_KEY = "keySecret"
        const val PROXY_CONFIG_KEY = "proxyConfig"
        const val LOW_MEMORY_MODE_KEY = "lowMemoryMode"
        const val DEBUG_CONFIGS_KEY = "debugConfigs"
    }

    private val proxyConfigConverter = ProxyConfigConverter()

    /**
     * Copies the map without its null-valued entries so the result fits Map<String, Any>, e.g. {a:
     * 1, b: null} becomes {a: 1}. A null input returns null, an empty one an empty map, and only
     * top-level values are checked.
     */
    private fun trimEmptyValues(entry: HashMap<String, Any?>?): Map<String, Any>? {
        if (entry == null) return null

        val map = entry.toMap()
        val newMap = mutableMapOf<String, Any>()

        map.forEach { (k, v) ->
            if (v != null) {
                newMap[k] = v
            }
        }

        return newMap
    }

    override fun convertInbound(outerType: ReadableMap): LibraryInitConfig {
        // A missing key and a key holding null both give a null proxy config; debugConfigs below
        // follows the same rule.
        val proxyConfig: ProxyConfig? = if (outerType.hasKey(PROXY_CONFIG_KEY)) {
            outerType.getMap(PROXY_CONFIG_KEY)?.let { proxyConfigConverter.convertInbound(it) }
        } else {
            null
        }
        // A null from tryGetBoolean falls back to false, so low-memory mode stays off unless it is
        // set.
        val lowMemoryMode: Boolean = outerType.tryGetBoolean(LOW_MEMORY_MODE_KEY) ?: false
        val debugConfigs: Map<String, Any>? = if (outerType.hasKey(DEBUG_CONFIGS_KEY)) {
            outerType.getMap(DEBUG_CONFIGS_KEY)?.toHashMap()?.let { trimEmptyValues(it) }
        } else {
            null
        }
        // A null keyId or keySecret makes the !! throw NullPointerException, so no config is built
        // without both.
        val keyId: String = outerType.getString(KEY_ID_KEY)!!
        val keySecret: String = outerType.getString(KEY_SECRET_KEY)!!

        return LibraryInitConfig(
            keyId,
            keySecret,
            proxyConfig,
            lowMemoryMode,
            debugConfigs
        )
    }

    override fun convertOutbound(innerType: LibraryInitConfig): ReadableMap {
        throw UnsupportedOperationException("convertOutbound is not implemented")
    }
}
