/*
 * Hosts the React Native root component and feeds each Android lifecycle callback into a shared
 * record and the dev-tools module. Each callback calls the superclass first, then
 * reportLifecycleEvent, so the stored value changes only after the framework has handled the
 * transition. Activity results arrive through a launcher registered when the activity is built,
 * and are handed to whatever implementation is currently assigned. Configuration changes are both
 * broadcast as an intent and forwarded to the React instance manager.
 */
package com.garvarex.troy

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

class MainActivity : ReactActivity() {
    companion object {
        /**
         * Kept on the companion and exposed as a static field so other code can read the latest
         * transition without holding the activity; it starts as "destroy" so that before any
         * onCreate it reads as not alive.
         */
        @JvmField
        var lastLifecycleEvent = "destroy"
    }

    /**
     * An implementation for the [OnActivityResultImplementation].
     */
    var onActivityResultImplementation: OnActivityResultImplementation<Any, ActivityResult>? = null

    /**
     * Registration happens during construction because AndroidX requires launchers to be
     * registered before the activity reaches STARTED. Results that arrive while no implementation
     * is assigned are silently dropped.
     */
    var mStartForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            onActivityResultImplementation?.execute(result)
        }

    override fun getMainComponentName(): String = "Troy"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reportLifecycleEvent("create")
    }

    override fun onStart() {
        super.onStart()
        reportLifecycleEvent("start")
    }

    override fun onResume() {
        super.onResume()
        reportLifecycleEvent("resume")
    }

    override fun onPause() {
        super.onPause()
        reportLifecycleEvent("pause")
    }

    override fun onStop() {
        super.onStop()
        reportLifecycleEvent("stop")
    }

    override fun onDestroy() {
        super.onDestroy()
        reportLifecycleEvent("destroy")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Broadcast the new configuration to any interested receivers.
        val intent = Intent("onConfigurationChanged")
        intent.putExtra("newConfig", newConfig)
        // The broadcast carries the Configuration as a parcelable extra under "newConfig", and it
        // is sent before React is told about the change.
        this.sendBroadcast(intent)
        reactInstanceManager.onConfigurationChanged(this, newConfig)
    }

    /**
     * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
     * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate =
        DefaultReactActivityDelegate(
            this,
            mainComponentName,
            // If you opted-in for the New Architecture, we enable the Fabric Renderer.
            DefaultNewArchitectureEntryPoint.fabricEnabled
        )

    /**
     * The static field is updated even when the dev-tools module is null, so lastLifecycleEvent
     * stays accurate either way.
     */
    private fun reportLifecycleEvent(event: String) {
        lastLifecycleEvent = event
        GarvarexDevToolsBinding.module?.reportLifecycleEvent(event)
    }
}
