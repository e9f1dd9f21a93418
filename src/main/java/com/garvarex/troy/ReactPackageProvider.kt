/*
 * Groups extra React Native packages that MainApplication appends after its own list. getPackages
 * builds a fresh list of package instances on every call, including an inline TurboReactPackage
 * that exposes a single native module. That module is created lazily by name in getModule, and it
 * is advertised through getReactModuleInfoProvider, so the name must match in both places.
 */
package com.garvarex.troy

import com.facebook.react.ReactPackage
import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.garvarex.troy.camerainterface.CameraInterface
import com.garvarex.troy.velratra.VelraTra
import com.garvarex.troy.frameprocessors.OcrFrameProcessorPluginPackage
import com.garvarex.troy.mtls.MtlsCertificateManager
import com.garvarex.troy.mtls.MtlsClient
import com.garvarex.troy.routing.adapter.nativebridge.RoutingReactPackage

class ReactPackageProvider {
  companion object {
    fun getPackages(): List<ReactPackage> =
            listOf(
                    VelraTra(),
                    CameraInterface(),
                    RoutingReactPackage(),
                    MtlsClient(),
                    MtlsCertificateManager(),
                    OcrFrameProcessorPluginPackage(),
                    object : TurboReactPackage() {
                      // Only "TelematicsDataModule" is supported; any other name throws
                      // IllegalArgumentException rather than returning null.
                      override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule =
                              if (name == "TelematicsDataModule") {
                                TelematicsDataModule(reactContext)
                              } else {
                                throw IllegalArgumentException("Could not find module")
                              }

                      // The map key, the info name and the getModule check must be the same
                      // string, and the class name string must name the real module class. The
                      // final false marks the module as not a TurboModule.
                      override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
                        mapOf(
                                "TelematicsDataModule" to
                                        ReactModuleInfo(
                                                "TelematicsDataModule",
                                                "com.garvarex.troy.TelematicsDataModule",
                                                false,
                                                false,
                                                true,
                                                false,
                                                false
                                        )
                        )
                      }
                    }
            )
  }
}
