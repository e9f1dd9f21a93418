/*
 * Registers the mTLS native code with React Native. The package supplies no views and exactly one
 * native module, an MtlsCertificateManagerModule built with the application context.
 */
package com.garvarex.troy.mtls

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class MtlsCertificateManager: ReactPackage {
  override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<out Any, out ReactShadowNode<out Any>>> {
    return mutableListOf()
  }

  override fun createNativeModules(context: ReactApplicationContext): MutableList<NativeModule> {
    // A new module instance is created each time React Native asks for the list.
    return listOf(MtlsCertificateManagerModule(context)).toMutableList()
  }
}
