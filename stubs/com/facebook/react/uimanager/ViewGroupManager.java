/* Stand-in for React Native's ViewGroupManager (React Native is not served here): a ViewManager
 * whose views hold children. */
package com.facebook.react.uimanager;

import android.view.ViewGroup;

public abstract class ViewGroupManager<T extends ViewGroup> extends ViewManager<T, ReactShadowNodeImpl> {
}
