/*
 * Bridges VisionCamera frames to OcrFrameProcessorModule by converting each frame to an ML Kit
 * InputImage, retaining it with incrementRefCount while background analysis runs, and releasing it
 * in the completion callback. The callback always returns null; results reach JavaScript only
 * through the module's event.
 */
package com.garvarex.troy.frameprocessors

import android.util.Log
import com.google.mlkit.vision.common.InputImage
import com.mrousavy.camera.frameprocessors.Frame
import com.mrousavy.camera.frameprocessors.FrameProcessorPlugin
import com.mrousavy.camera.frameprocessors.VisionCameraProxy

class OcrFrameProcessorPlugin(val proxy: VisionCameraProxy, options: Map<String, Any>?) :
    FrameProcessorPlugin() {

    /**
     * Null when the module is not registered in the React context, in which case every callback
     * returns null without doing any work.
     */
    private val module: OcrFrameProcessorModule? by lazy {
        proxy.context.getNativeModule(OcrFrameProcessorModule::class.java)
    }

    override fun callback(frame: Frame, arguments: Map<String, Any>?): Any? {
        val module = module ?: return null
        // This cheap pre-check avoids building an InputImage while a frame is already in flight.
        if (module.isProcessingFrame()) {
            return null
        }

        try {
            // Convert Frame to InputImage
            val image = frame.image
            val rotation = frame.imageProxy.imageInfo.rotationDegrees
            val inputImage = InputImage.fromMediaImage(image, rotation)

            // Keeps the frame alive after callback returns, since analysis continues on the
            // module's scope. This is balanced by the decrement in onComplete or in the catch
            // below.
            frame.incrementRefCount()

            try {
                module.tryProcessFrame(proxy.context, inputImage) {
                    frame.decrementRefCount()
                }
            } catch (t: Throwable) {
                Log.e("OcrFrameProcessorPlugin", "tryProcessFrame failed", t)
                // The completion callback will not run when tryProcessFrame throws, so the
                // reference is released here.
                frame.decrementRefCount()
            }

        } catch (t: Throwable) {
            Log.e("OcrFrameProcessorPlugin", "frame processing failed", t)
        }

        return null
    }
}
