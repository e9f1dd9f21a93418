/*
 * Converts whole lists by handing each element to the wrapped element converter, keeping element
 * order in both directions.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.utils.Converter

class ListReadableMapConverter <T, M : ReadableMap>(
    private val typeConverter: Converter<T, M>
) : Converter<List<T>, ReadableArray> {

    override fun convertOutbound(
        innerType: List<T>
    ): ReadableArray {
        return Arguments.createArray().apply {
            innerType
                .map { typeConverter.convertOutbound(it) }
                .forEach { pushMap(it) }
        }
    }

    override fun convertInbound(
        outerType: ReadableArray
    ): List<T> {
        // Reads indices 0 to size minus one, so an empty array yields an empty list; each entry is
        // cast to the converter's map type before conversion.
        return (0 until outerType.size())
            .map { outerType.getMap(it) as M }
            .map { typeConverter.convertInbound(it) }
    }
}
