/* Stand-in for React Native's WritableNativeMap (React Native's bridge is not served here): the
 * writable ReadableNativeMap; ints and longs are stored as doubles, as JS numbers. */
package com.facebook.react.bridge;

import java.util.Map;

public class WritableNativeMap extends ReadableNativeMap implements WritableMap {
    @Override
    public void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, (double) value);
    }

    @Override
    public void putLong(String key, long value) {
        values.put(key, (double) value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }

    /** Copies every entry of source into this map, replacing equal keys. */
    @Override
    public void merge(ReadableMap source) {
        for (Map.Entry<String, Object> e : source.toHashMap().entrySet()) {
            values.put(e.getKey(), Arguments.toNative(e.getValue()));
        }
    }
}
