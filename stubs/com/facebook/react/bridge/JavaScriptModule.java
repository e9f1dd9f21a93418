/* Stand-in for React Native's JavaScriptModule (React Native's bridge is not served here): marker
 * for interfaces whose calls go to JS. */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
