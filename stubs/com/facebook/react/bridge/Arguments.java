/* Stand-in for React Native's Arguments (React Native's bridge is not served here): makes bridge
 * maps and arrays, and converts plain Java values (Map, List, arrays, numbers, strings) into them.
 * Numbers become Doubles, as JS numbers. */
package com.facebook.react.bridge;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    public static WritableNativeArray makeNativeArray(List<?> objects) {
        WritableNativeArray array = new WritableNativeArray();
        if (objects != null) {
            for (Object o : objects) {
                array.values.add(toNative(o));
            }
        }
        return array;
    }

    public static WritableNativeMap makeNativeMap(Map<String, ?> objects) {
        WritableNativeMap map = new WritableNativeMap();
        if (objects != null) {
            for (Map.Entry<String, ?> e : objects.entrySet()) {
                map.values.put(e.getKey(), toNative(e.getValue()));
            }
        }
        return map;
    }

    /** A plain Java value as a bridge value (null, Boolean, Double, String, map or array). */
    @SuppressWarnings("unchecked")
    static Object toNative(Object o) {
        if (o == null || o instanceof Boolean || o instanceof String
                || o instanceof ReadableMap || o instanceof ReadableArray) {
            return o;
        }
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof Character) {
            return o.toString();
        }
        if (o instanceof Map) {
            return makeNativeMap((Map<String, ?>) o);
        }
        if (o instanceof List) {
            return makeNativeArray((List<?>) o);
        }
        if (o.getClass().isArray()) {
            WritableNativeArray array = new WritableNativeArray();
            for (int i = 0; i < Array.getLength(o); i++) {
                array.values.add(toNative(Array.get(o, i)));
            }
            return array;
        }
        throw new IllegalArgumentException("Could not convert " + o.getClass());
    }

    /** A bridge value as a plain Java value (maps to HashMap, arrays to ArrayList). */
    static Object toPlain(Object v) {
        if (v instanceof ReadableMap) {
            return ((ReadableMap) v).toHashMap();
        }
        if (v instanceof ReadableArray) {
            return ((ReadableArray) v).toArrayList();
        }
        return v;
    }

    static ReadableType typeOf(Object v) {
        if (v == null) {
            return ReadableType.Null;
        } else if (v instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (v instanceof Number) {
            return ReadableType.Number;
        } else if (v instanceof String) {
            return ReadableType.String;
        } else if (v instanceof ReadableMap) {
            return ReadableType.Map;
        } else if (v instanceof ReadableArray) {
            return ReadableType.Array;
        }
        throw new UnexpectedNativeTypeException("Unknown value type " + v.getClass());
    }
}
