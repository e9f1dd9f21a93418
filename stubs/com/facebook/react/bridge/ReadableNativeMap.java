/* Stand-in for React Native's ReadableNativeMap (React Native's bridge is not served here): a
 * ReadableMap backed by a LinkedHashMap whose values are null, Boolean, Double, String, ReadableMap
 * or ReadableArray. As in React Native, getString, getArray and getMap give null for a missing key
 * and the other getters throw NoSuchKeyException; a value of the wrong type throws
 * UnexpectedNativeTypeException. */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReadableNativeMap implements ReadableMap {
    protected final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return value(name) == null;
    }

    @Override
    public boolean getBoolean(String name) {
        return typed(name, Boolean.class);
    }

    @Override
    public double getDouble(String name) {
        return typed(name, Number.class).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return typed(name, Number.class).intValue();
    }

    @Override
    public String getString(String name) {
        return nullable(name, String.class);
    }

    @Override
    public ReadableArray getArray(String name) {
        return nullable(name, ReadableArray.class);
    }

    @Override
    public ReadableMap getMap(String name) {
        return nullable(name, ReadableMap.class);
    }

    @Override
    public ReadableType getType(String name) {
        return Arguments.typeOf(value(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        Iterator<String> keys = new LinkedHashMap<>(values).keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    /** Plain copy: nested maps become HashMaps, arrays ArrayLists, numbers Doubles. */
    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            out.put(e.getKey(), Arguments.toPlain(e.getValue()));
        }
        return out;
    }

    private Object value(String name) {
        if (!values.containsKey(name)) {
            throw new NoSuchKeyException(name);
        }
        return values.get(name);
    }

    private <T> T typed(String name, Class<T> type) {
        Object v = value(name);
        if (!type.isInstance(v)) {
            throw new UnexpectedNativeTypeException("Value for " + name + " is not a " + type.getSimpleName() + ": " + v);
        }
        return type.cast(v);
    }

    private <T> T nullable(String name, Class<T> type) {
        Object v = values.get(name);
        return v == null ? null : typed(name, type);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReadableNativeMap && values.equals(((ReadableNativeMap) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
