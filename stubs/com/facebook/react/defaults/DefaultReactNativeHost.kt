/* Stand-in for React Native's DefaultReactNativeHost (React Native is not served here): a
 * ReactNativeHost with the new-architecture and Hermes switches. Kotlin, because MainApplication
 * overrides them as Kotlin properties (`override val isNewArchEnabled`). */
package com.facebook.react.defaults

import android.app.Application
import com.facebook.react.ReactNativeHost

abstract class DefaultReactNativeHost protected constructor(application: Application) :
    ReactNativeHost(application) {

  protected open val isNewArchEnabled: Boolean
    get() = false

  protected open val isHermesEnabled: Boolean?
    get() = true
}
