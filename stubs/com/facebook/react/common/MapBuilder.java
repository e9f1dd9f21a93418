/* Stand-in for React Native's MapBuilder (React Native is not served here): small helpers that
 * build HashMaps, as view managers use them for event constants. */
package com.facebook.react.common;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    public static <K, V> Map<K, V> of(K k1, V v1) {
        Map<K, V> map = new HashMap<>();
        map.put(k1, v1);
        return map;
    }

    public static <K, V> Builder<K, V> builder() {
        return new Builder<>();
    }

    public static final class Builder<K, V> {
        private Map<K, V> map = new HashMap<>();

        private Builder() {
        }

        public Builder<K, V> put(K k, V v) {
            if (map == null) {
                throw new IllegalStateException("Underlying map has already been built");
            }
            map.put(k, v);
            return this;
        }

        /** Hands out the built map; the builder can't be used after. */
        public Map<K, V> build() {
            if (map == null) {
                throw new IllegalStateException("Underlying map has already been built");
            }
            Map<K, V> built = map;
            map = null;
            return built;
        }
    }
}
