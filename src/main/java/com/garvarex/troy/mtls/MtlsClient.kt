/*
 * Registers MtlsClientModule as a React Native package that has no view managers.
 */
package com.garvarex.troy.mtls

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

// Exposes functionality of MtlsClientModule to react
class MtlsClient : ReactPackage {
  override fun createViewManagers(
      context: ReactApplicationContext
  ): MutableList<ViewManager<View, ReactShadowNode<*>>> {
    // No native views are provided.
    return ArrayList()
  }

  override fun createNativeModules(context: ReactApplicationContext): MutableList<NativeModule> {
    // Each call builds a new module, and each module has its own map of host clients.
    return mutableListOf<NativeModule>(MtlsClientModule(context))
  }
}
