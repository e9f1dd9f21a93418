/*
 * Declares a React Native native module with no bridged methods, known to the bridge only by its
 * name.
 */
package com.garvarex.troy.routing.adapter.nativebridge.module

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = TroyShieldIconReactModule.TAG)
class TroyShieldIconReactModule(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {
    /**
     * Returns TAG, the same constant the annotation uses, so both names always agree.
     */
    override fun getName(): String {
        return TAG
    }

    companion object {
        const val TAG = "TroyShieldIconReactModule"
    }
}
