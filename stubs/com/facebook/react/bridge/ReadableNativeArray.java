/* Stand-in for React Native's ReadableNativeArray (React Native's bridge is not served here): a
 * ReadableArray backed by an ArrayList whose values are null, Boolean, Double, String, ReadableMap
 * or ReadableArray. A value of the wrong type throws UnexpectedNativeTypeException. */
package com.facebook.react.bridge;

import java.util.ArrayList;

public class ReadableNativeArray implements ReadableArray {
    protected final ArrayList<Object> values = new ArrayList<>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public boolean isNull(int index) {
        return values.get(index) == null;
    }

    @Override
    public boolean getBoolean(int index) {
        return typed(index, Boolean.class);
    }

    @Override
    public double getDouble(int index) {
        return typed(index, Number.class).doubleValue();
    }

    @Override
    public int getInt(int index) {
        return typed(index, Number.class).intValue();
    }

    @Override
    public String getString(int index) {
        return nullable(index, String.class);
    }

    @Override
    public ReadableArray getArray(int index) {
        return nullable(index, ReadableArray.class);
    }

    @Override
    public ReadableMap getMap(int index) {
        return nullable(index, ReadableMap.class);
    }

    @Override
    public ReadableType getType(int index) {
        return Arguments.typeOf(values.get(index));
    }

    /** Plain copy: nested maps become HashMaps, arrays ArrayLists, numbers Doubles. */
    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> out = new ArrayList<>(values.size());
        for (Object v : values) {
            out.add(Arguments.toPlain(v));
        }
        return out;
    }

    private <T> T typed(int index, Class<T> type) {
        Object v = values.get(index);
        if (!type.isInstance(v)) {
            throw new UnexpectedNativeTypeException("Value at " + index + " is not a " + type.getSimpleName() + ": " + v);
        }
        return type.cast(v);
    }

    private <T> T nullable(int index, Class<T> type) {
        return values.get(index) == null ? null : typed(index, type);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReadableNativeArray && values.equals(((ReadableNativeArray) o).values);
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
