/* Stand-in for React Native's ReactShadowNode (React Native is not served here): the layout node
 * type a ViewManager names; nothing here lays out. Unbounded T: see ViewManager. */
package com.facebook.react.uimanager;

public interface ReactShadowNode<T> {
}
