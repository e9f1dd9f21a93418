/*
 * The concrete shield icon view handed to React Native: a TroyShieldIconView that forwards to a
 * delegate which is both the domain shield view and the provider of the Android view to show (the
 * HERE shield view, or an EmptyView when that could not be built). It adds the delegate's view as
 * soon as it is constructed.
 */
package com.garvarex.troy.routing.lib.module

import android.content.Context
import android.view.View
import com.facebook.react.bridge.ReactContext
import com.garvarex.troy.routing.adapter.nativebridge.module.TroyShieldIconView
import com.garvarex.troy.routing.adapter.nativebridge.module.ViewProvider
import com.garvarex.troy.routing.domain.model.RoadShieldInfo
import com.garvarex.troy.routing.domain.module.ShieldIconView

class LibraryShieldIconView<D>(
    reactContext: ReactContext,
    private val delegate: D
) : TroyShieldIconView(reactContext) where D : ShieldIconView, D : ViewProvider {

    init {
        initializeView()
    }

    override fun getView(context: Context): View? = delegate.getView(context)

    override fun setShield(shieldInfo: RoadShieldInfo) = delegate.setShield(shieldInfo)
}
