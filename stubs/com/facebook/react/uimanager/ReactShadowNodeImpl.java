/* Stand-in for React Native's ReactShadowNodeImpl (React Native is not served here): the shadow
 * node type of ViewGroupManager. */
package com.facebook.react.uimanager;

public class ReactShadowNodeImpl implements ReactShadowNode<ReactShadowNodeImpl> {
}
