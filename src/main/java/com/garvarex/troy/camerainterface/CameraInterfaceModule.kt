package com.garvarex.troy.camerainterface

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.activity.result.ActivityResult
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableMapKeySetIterator
import com.facebook.react.bridge.ReadableType
import com.garvarex.troy.MainActivity
import com.garvarex.troy.OnActivityResultImplementation
import java.io.File

class CameraInterfaceModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    @Suppress("DEPRECATION")
    private var docDirPath: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)

    override fun getName() = "CameraInterface"

    @ReactMethod
    fun getPhoto(
        action: String,
        imageSavePathKey: String,
        intentExtras: ReadableMap,
        requestSource: String = "all",
        promise: Promise,
    ) {
        try {
            val tempFile = CameraInterfaceHelpers.createImageFile(docDirPath, requestSource)
            // The cast throws when there is no current activity or it is not MainActivity, which
            // lands in the catch and rejects.
            val reactCurrentActivity = reactApplicationContext.currentActivity as MainActivity
            // The callback is set before launching so the result reaches onResult with this call's
            // file and promise.
            reactCurrentActivity.onActivityResultImplementation = OnActivityResultImplementation { result ->
                onResult(result, tempFile, promise)
            }

            getResult(action, imageSavePathKey, intentExtras, reactCurrentActivity, tempFile, promise)
        } catch (e: Exception) {
            promise.reject(Exception("Failed setting up intent: $e"))
        }
    }

    private fun getResult(
        action: String,
        imageSavePathKey: String,
        intentExtras: ReadableMap,
        activity: MainActivity,
        tempFile: File,
        promise: Promise,
    ) {
        // Create an intent with an action from your choosing
        @Suppress("KotlinConstantConditions")
        val intent = Intent()
        intent.action = action

        // Add an extra to the intent to pass in the full path to store the image
        intent.putExtra(imageSavePathKey, tempFile.absolutePath)

        val iterator: ReadableMapKeySetIterator = intentExtras.keySetIterator()
        while (iterator.hasNextKey()) {
            val key = iterator.nextKey()
            when (intentExtras.getType(key)) {
                ReadableType.String -> intent.putExtra(key, intentExtras.getString(key))
                // Numbers are always stored as Double, so the receiving app must read them as
                // doubles. Maps, arrays and nulls are dropped.
                ReadableType.Number -> intent.putExtra(key, intentExtras.getDouble(key))
                ReadableType.Boolean -> intent.putExtra(key, intentExtras.getBoolean(key))
                else -> Unit
            }
        }

        activity.mStartForResult.launch(intent)
    }

    private fun onResult(
        result: ActivityResult,
        tempFile: File,
        promise: Promise
    ) {
        try {
            when (result.resultCode) {
                ErrorCodes.CameraNotFound -> {
                    CameraInterfaceHelpers.deleteFile(tempFile.absolutePath)
                    promise.reject(Exception("No external camera found."))
                }

                Activity.RESULT_CANCELED -> {
                    CameraInterfaceHelpers.deleteFile(tempFile.absolutePath)
                    promise.reject(Exception("canceled"))
                }
                // RESULT_OK does nothing here, so the size check below alone decides whether the
                // photo is accepted.
                Activity.RESULT_OK -> Unit
                else -> {
                    CameraInterfaceHelpers.deleteFile(tempFile.absolutePath)
                    promise.reject(Exception("Result code was not OK: ${ActivityResult.resultCodeToString(result.resultCode)}"))
                }
            }

            // Resolve only if a photo of valid size was saved at the provided path
            if (CameraInterfaceHelpers.isValidFileSize(tempFile)) promise.resolve("${Constants.filePrefix}${tempFile.absolutePath}")
            else {
                // The receiving app may explain the failure in a Message extra; it is null when no
                // data intent came back.
                val msg = result.data?.getStringExtra("Message")
                CameraInterfaceHelpers.deleteFile(tempFile.absolutePath)
                promise.reject(Exception("Please contact support: $msg."))
            }
        } catch (e: Exception) {
            // Any failure while handling the result still removes the temp file, so no empty JPEG
            // is left behind.
            CameraInterfaceHelpers.deleteFile(tempFile.absolutePath)
            promise.reject(e)
        }
    }

    @Suppress("SameParameterValue")
    @ReactMethod
    fun deleteRecursive(
        autoDeleteAfter: Int,
        deleteDvirThirdPartyPhotos: Boolean,
        promise: Promise,
    ) {
        // Both paths resolve true, so JavaScript never sees a cleanup failure.
        try {
            val dir: File = CameraInterfaceHelpers.fileDirPath(docDirPath)
            CameraInterfaceHelpers.deleteRecursive(dir, autoDeleteAfter, deleteDvirThirdPartyPhotos)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.resolve(true)
        }
    }

    @ReactMethod
    fun deleteFile(filePath: String, promise: Promise) {
        // This guard keeps JavaScript from deleting anything outside the photo folder.
        if (!isInsideBaseDir(filePath)) {
            promise.resolve("File could not be deleted.")
            return
        }
        promise.resolve(CameraInterfaceHelpers.deleteFile(filePath))
    }

    private fun isInsideBaseDir(filePath: String): Boolean {
        return try {
            val base = CameraInterfaceHelpers.fileDirPath(docDirPath).canonicalFile.toPath()
            // Canonical paths resolve .. segments and links, so a path like <folder>/../x.jpg maps
            // outside the folder and is refused.
            val target = File(filePath.removePrefix(Constants.filePrefix)).canonicalFile.toPath()
            // Path.startsWith compares whole name parts, so a sibling folder whose name only
            // begins with the folder name fails. The folder itself is also refused.
            target.startsWith(base) && target != base
        } catch (e: Exception) {
            false
        }
    }

    @ReactMethod
    fun externalCameraAppInstalled(packageName: String, promise: Promise) {
        try {
            // getApplicationInfo throws NameNotFoundException when the package is missing, which
            // resolves false. API 33 and later use the overload that takes a flags object.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)      // For SDK 33 and above
                reactApplicationContext.packageManager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0L))
            else
                reactApplicationContext.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)

            promise.resolve(true)
        } catch (e: PackageManager.NameNotFoundException) {
            promise.resolve(false)
        } catch (e: Exception) {
            promise.resolve(false)
        }
    }
}
