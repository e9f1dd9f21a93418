/*
 * Lets React Native create shield icon views and feed them shield data. createViewInstance
 * delegates to the injected constructor function. The shieldInfo prop is converted from a
 * ReadableMap into a domain value before being handed to the view's setShield.
 */
package com.garvarex.troy.routing.adapter.nativebridge.module

import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.garvarex.troy.routing.adapter.nativebridge.converter.RoadShieldInfoConverter

/**
 * Customizes the ShieldIconViews
 *
 * We need a ShieldIconView to be view friendly for the ViewRegistry of RN.
 *
 * @param constructor The constructor function for your ShieldIconView implementation.
 *
 * @see ShieldIconView
 **/
class TroyShieldIconReactViewManager(
    private val constructor: (ctx: ReactContext) -> TroyShieldIconView,
) :
    ViewGroupManager<TroyShieldIconView>() {
    /**
     * One converter instance is shared by every view this manager serves.
     */
    private val shieldInfoConverter = RoadShieldInfoConverter()

    override fun getName(): String = TAG

    override fun createViewInstance(context: ThemedReactContext): TroyShieldIconView =
        constructor(context)

    /**
     * A null map is ignored, which leaves the view's current shield in place. A failed conversion
     * skips setShield entirely.
     */
    @ReactProp(name = SHIELD_INFO_PROP)
    fun setShieldInfo(view: TroyShieldIconView, shieldInfo: ReadableMap?): Unit? =
        shieldInfo?.let {
            // Failures from setShield are captured in the result and not surfaced.
            shieldInfoConverter.resultInbound(it).mapCatching { shieldInfo ->
                view.setShield(shieldInfo)
            }.getOrNull()
        }

    companion object {
        const val TAG = "TroyShieldIconReactView"

        const val SHIELD_INFO_PROP = "shieldInfo"
    }
}
