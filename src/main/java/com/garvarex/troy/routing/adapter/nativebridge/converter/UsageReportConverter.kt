/*
 * Flattens a UsageReport into one bridge map: the provider goes under "provider", and every entry
 * of the content map is merged in beside it. Two private converters walk nested values
 * recursively: MapConverter handles maps and ListConverter handles lists, each calling the other
 * for nested values.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.UsageReport
import com.garvarex.troy.routing.utils.Converter

class UsageReportConverter : Converter<UsageReport, ReadableMap> {

    override fun convertOutbound(innerType: UsageReport): ReadableMap =
        Arguments.createMap().apply {
            putString(PROVIDER_KEY, innerType.provider)
            // Content entries land at the top level of the same map, not under a nested key.
            merge(mapConverter.convertOutbound(innerType.content))
        }

    private val mapConverter = MapConverter()

    private class MapConverter : Converter<Map<String, Any?>, ReadableMap> {
        override fun convertOutbound(innerType: Map<String, Any?>): ReadableMap {
            val map = Arguments.createMap()
            // Only String, Double, Int, Boolean, Map and List values are copied. Anything else,
            // such as a Long or Float, falls through the when and is dropped without error. For
            // example, {"a": [1, {"b": true}]} becomes a map whose "a" is an array holding 1 and a
            // map with "b" = true.
            innerType.forEach { (key, value) ->
                when (value) {
                    is String -> map.putString(key, value)
                    is Double -> map.putDouble(key, value)
                    is Int -> map.putInt(key, value)
                    is Boolean -> map.putBoolean(key, value)
                    is Map<*, *> -> map.putMap(key, convertOutbound(value as Map<String, Any>))
                    is List<*> -> map.putArray(key, listConverter.convertOutbound(value as List<Any>))
                }
            }
            return map
        }
        // The lazy delegate keeps construction from looping. An eager ListConverter would build a
        // MapConverter, which would build another ListConverter, without end.
        private val listConverter by lazy { ListConverter() }
    }

    private class ListConverter : Converter<List<Any>, ReadableArray> {

        override fun convertOutbound(innerType: List<Any>): ReadableArray {
            val array = Arguments.createArray()
            innerType.forEach { value ->
                when (value) {
                    is String -> array.pushString(value)
                    is Double -> array.pushDouble(value)
                    is Int -> array.pushInt(value)
                    is Boolean -> array.pushBoolean(value)
                    is List<*> -> array.pushArray(convertOutbound(value as List<Any>))
                    is Map<*, *> -> array.pushMap(mapConverter.convertOutbound(value as Map<String, Any>))

                }
            }
            return array
        }

        /**
         * Lazy for the same reason as in MapConverter: each converter holds the other, so building
         * both eagerly would never terminate.
         */
        private val mapConverter by lazy { MapConverter() }
    }

    companion object {
        const val PROVIDER_KEY = "provider"
    }
}
