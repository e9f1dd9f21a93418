/*
 * Maps the string elements of a ReadableArray; null entries are dropped, so the result may be
 * shorter.
 */
package com.garvarex.troy.routing.adapter.nativebridge.util

import com.facebook.react.bridge.ReadableArray

internal fun <R> ReadableArray.mapStr(
    transform: (String) -> R
): List<R> = (0 until size()).mapNotNull { index -> getString(index) }.map { transform(it) }
