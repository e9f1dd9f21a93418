/* Stand-in for React Native's DefaultNewArchitectureEntryPoint (React Native is not served here):
 * the new-architecture switches; nothing loads them, so Fabric stays off. A static field so Kotlin
 * reads it as DefaultNewArchitectureEntryPoint.fabricEnabled. */
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
    public static boolean fabricEnabled = false;

    private DefaultNewArchitectureEntryPoint() {
    }
}
