/* Stand-in for React Native's WritableArray (React Native's bridge is not served here): a JS array
 * built by native code. Numbers are kept as doubles, as JS has them. */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushNull();

    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushInt(int value);

    void pushString(String value);

    void pushArray(ReadableArray array);

    void pushMap(ReadableMap map);
}
