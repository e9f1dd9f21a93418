/*
 * A FrameLayout base for shield icon views that supplies its own content through ViewProvider.
 */
package com.garvarex.troy.routing.adapter.nativebridge.module

import android.widget.FrameLayout
import com.facebook.react.bridge.ReactContext
import com.garvarex.troy.routing.domain.module.ShieldIconView

/**
 * Wrapper to make implementation Android View style.
 *
 * @property reactContext A ReactContext implies React. View based things benefit from this being passed.
 * **/
abstract class TroyShieldIconView(val reactContext: ReactContext) : FrameLayout(
    reactContext
), ViewProvider, ShieldIconView {

    /**
     * Each call adds getView's result as another child, so calling it twice stacks two copies.
     */
    fun initializeView() {
        addView(getView(reactContext))
    }
}
