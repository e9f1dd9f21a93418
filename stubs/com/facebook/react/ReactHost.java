/* Stand-in for React Native's ReactHost (React Native is not served here): the new-architecture
 * host of a React instance; here it only gives the current context. */
package com.facebook.react;

import com.facebook.react.bridge.ReactContext;

public interface ReactHost {
    ReactContext getCurrentReactContext();
}
