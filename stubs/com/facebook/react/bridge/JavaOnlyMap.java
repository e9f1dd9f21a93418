/* Stand-in for React Native's JavaOnlyMap (React Native's bridge is not served here): in React
 * Native a map that never crosses to C++; here the same storage as WritableNativeMap. */
package com.facebook.react.bridge;

public class JavaOnlyMap extends WritableNativeMap {
}
