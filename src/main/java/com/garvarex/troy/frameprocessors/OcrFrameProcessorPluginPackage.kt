/*
 * Registers the frame processor plugin with VisionCamera under the name "scanText" and supplies
 * the native module that the plugin looks up through the React context; it provides no view
 * managers.
 */
package com.garvarex.troy.frameprocessors

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.mrousavy.camera.frameprocessors.FrameProcessorPluginRegistry

class OcrFrameProcessorPluginPackage : ReactPackage {
    companion object {
        /**
         * The registration runs once, when the class is first loaded, so it happens before any
         * worklet calls "scanText".
         */
        init {
            FrameProcessorPluginRegistry.addFrameProcessorPlugin("scanText") { proxy, options ->

                OcrFrameProcessorPlugin(proxy, options)
            }
        }
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        // A fresh module for each React context; the plugin resolves it via getNativeModule.
        return listOf(OcrFrameProcessorModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
