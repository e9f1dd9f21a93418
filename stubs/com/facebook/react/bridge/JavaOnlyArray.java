/* Stand-in for React Native's JavaOnlyArray (React Native's bridge is not served here): in React
 * Native an array that never crosses to C++; here the same storage as WritableNativeArray. */
package com.facebook.react.bridge;

public class JavaOnlyArray extends WritableNativeArray {
}
