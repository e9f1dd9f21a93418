/*
 * Runs ML Kit barcode scanning and Latin text recognition on one camera image at a time, in
 * parallel on a background coroutine scope, and sends the combined result to JavaScript as a
 * device event. An atomic flag admits a single frame: tryProcessFrame sets it, and the coroutine
 * clears it in its finally block before posting the optional completion callback back to the
 * caller's looper. An event is emitted only when at least one detector produced content.
 * invalidate closes both ML Kit clients and cancels the scope.
 */
package com.garvarex.troy.frameprocessors

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@ReactModule(name = OcrFrameProcessorModule.TAG)
class OcrFrameProcessorModule(private val appContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(appContext) {
    /**
     * True from a successful compareAndSet in tryProcessFrame until the finally block of that
     * frame's coroutine, so at most one frame is analysed at a time.
     */
    private val isProcessing = AtomicBoolean(false)
    /**
     * SupervisorJob keeps one failed frame coroutine from cancelling the scope, and
     * Dispatchers.Default keeps the blocking Tasks.await calls off the caller's thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Created on first access and shared by every frame until invalidate closes it.
     */
    internal val recognizer: TextRecognizer by lazy {
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    }

    /**
     * Potential barcodes that could not be decoded can come back without a raw value, which is why
     * results are filtered on rawValue below.
     */
    internal val barcodeScanner: BarcodeScanner by lazy {
        val options =
            BarcodeScannerOptions.Builder().enableAllPotentialBarcodes().build()
        BarcodeScanning.getClient(options)
    }

    companion object {
        const val TAG = "OcrFrameProcessorModule"
        const val EVENT_FRAME_PROCESSOR_RESULT = "onFrameProcessorResult"
    }

    override fun getName(): String {
        return TAG
    }

    /**
     * A plain read that can be stale by the time tryProcessFrame runs, which is why that method
     * claims the flag atomically.
     */
    fun isProcessingFrame(): Boolean {
        return isProcessing.get()
    }

    /**
     * Tries to submit an image for processing. Does nothing if a frame is already being processed.
     */
    fun tryProcessFrame(
        reactContext: ReactApplicationContext,
        inputImage: InputImage,
        onComplete: (() -> Unit)? = null
    ) {
        // Try to acquire the lock. If it's already true, compareAndSet returns false.
        if (!isProcessing.compareAndSet(false, true)) {
            // A busy module drops the frame rather than queueing it.
            return
        }

        // The looper is captured here because the coroutine runs on a Default worker thread. If
        // the calling thread has no Looper, completion is posted to the main thread.
        val looper = Looper.myLooper() ?: Looper.getMainLooper()
        val callingHandler = Handler(looper)

        scope.launch {
            try {
                // Launch both in parallel
                val barcodeDeferred = async {
                    // runCatching turns a detector failure into null via getOrNull, so one
                    // detector failing does not discard the other's result.
                    runCatching { Tasks.await(barcodeScanner.process(inputImage)) }
                }

                val textDeferred = async {
                    runCatching { Tasks.await(recognizer.process(inputImage)) }
                }

                // Await results
                val barcodeResults = barcodeDeferred.await().getOrNull()
                // An empty list, or a list where no barcode has a raw value, gives null. For
                // example, 3 barcodes with one missing rawValue yield an array of 2 converted
                // maps.
                val barcodesMap = barcodeResults?.takeIf { it.isNotEmpty() }
                    ?.filter { barcode -> !barcode.rawValue.isNullOrEmpty() }
                    ?.takeIf { it.isNotEmpty() }?.let {
                        WritableNativeMap().apply {
                            val barcodesArray = WritableNativeArray().apply {
                                it.forEach { barcode -> pushMap(BarcodeConverter.convertBarcode(barcode)) }
                            }
                            putArray("barcodes", barcodesArray)
                        }
                    }

                val textResults = textDeferred.await().getOrNull()
                // Null when recognition failed or found no text; each block is reduced to its text
                // only.
                val ocrResultsMap = textResults?.takeIf { it.text.isNotEmpty() }?.let { ocr ->
                    WritableNativeMap().apply {
                        putString("resultText", ocr.text)
                        val blocksArray = WritableNativeArray().apply {
                            ocr.textBlocks.forEach { block ->
                                pushMap(
                                    WritableNativeMap()
                                        .apply { putString("text", block.text) },
                                )
                            }
                        }
                        putArray("textBlocks", blocksArray)
                    }
                }

                // Frames where neither detector found anything emit no event.
                if (barcodesMap != null || ocrResultsMap != null) {
                    val params = WritableNativeMap().apply {
                        // always put a key, even if it's null
                        putMap("ocr", ocrResultsMap)
                        putMap("barcodes", barcodesMap)
                    }
                    emitEvent(reactContext, params)
                }
            } catch (t: Throwable) {
                Log.e(TAG, "Processing error", t)
            } finally {
                // Release the lock
                isProcessing.set(false)

                onComplete?.let {
                    callingHandler.post { onComplete.invoke() }
                }
            }
        }
    }

    private fun emitEvent(
        reactContext: ReactApplicationContext,
        payload: WritableNativeMap
    ) {
        // JavaScript listeners subscribe to EVENT_FRAME_PROCESSOR_RESULT on the device event
        // emitter to receive the payload.
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit(EVENT_FRAME_PROCESSOR_RESULT, payload)
    }

    /**
     * If cancellation hits a running frame, the catch logs it and the finally block still clears
     * the flag and posts onComplete.
     */
    override fun invalidate() {
        super.invalidate()
        barcodeScanner.close()
        recognizer.close()
        scope.cancel("Catalyst instance destroyed")
    }
}
