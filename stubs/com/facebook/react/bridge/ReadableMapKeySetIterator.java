/* Stand-in for React Native's ReadableMapKeySetIterator (React Native's bridge is not served
 * here): walks a ReadableMap's keys. */
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
