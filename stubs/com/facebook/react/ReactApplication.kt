/* Stand-in for React Native's ReactApplication (React Native is not served here): the Application
 * that owns the React host. Kotlin, because MainApplication overrides these as Kotlin properties. */
package com.facebook.react

interface ReactApplication {
  val reactNativeHost: ReactNativeHost

  val reactHost: ReactHost?
    get() = null
}
