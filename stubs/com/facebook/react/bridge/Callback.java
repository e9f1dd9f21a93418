/* Stand-in for React Native's Callback (React Native's bridge is not served here): a JS function
 * a module calls back once. */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
