/*
 * Nullable getters for ReadableMap, each returning null when the key is absent instead of reading
 * it.
 */
package com.garvarex.troy.routing.adapter.nativebridge.util

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap

/**
 * Returns a boxed Double, so 0.0 and a missing key stay distinguishable.
 */
internal fun ReadableMap.tryGetDouble(key: String): Double? =
    if (hasKey(key)) getDouble(key) else null

internal fun ReadableMap.tryGetInt(key: String): Int? =
    if (hasKey(key)) getInt(key) else null

internal fun ReadableMap.tryGetBoolean(key: String): Boolean? =
    if (hasKey(key)) getBoolean(key) else null

internal fun ReadableMap.tryGetArray(key: String): ReadableArray? =
    if (hasKey(key)) getArray(key) else null
