/*
 * Boots the application process: it sets the theme, initialises Sentry error reporting with values
 * derived from the installed package, then loads native libraries for React Native. It also builds
 * the ReactNativeHost that decides which native packages the JavaScript side can reach and where
 * the JS bundle is loaded from. The Sentry helpers all read packageName or the PackageManager
 * entry for it, so a single build reports under different projects depending on its application
 * id.
 */
package com.garvarex.troy

import android.app.Application
import android.content.pm.PackageInfo
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.microsoft.codepush.react.CodePush
import io.sentry.android.core.SentryAndroid

class MainApplication : Application(), ReactApplication {

  /**
   * Unknown package names fall through to the default DSN, so reports are never left without a
   * destination.
   */
  private fun getDsn(): String {
    return when (packageName) {
      "com.garvarex.admin" -> "https://ADMIN_SENTRY_KEY@sentry.io/ADMIN_SENTRY_PROJECT_ID"
      "com.garvarex.driver" -> "https://DRIVER_SENTRY_KEY@sentry.io/DRIVER_SENTRY_PROJECT_ID"
      else -> "https://DEFAULT_SENTRY_KEY@sentry.io/DEFAULT_SENTRY_PROJECT_ID"
    }
  }

  private fun getBundleVersion(): String {
    return try {
      val packageInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
      val versionName = packageInfo.versionName
      // Keeps only major and minor, so "5.12.3" becomes "5.12" and "7" stays "7"; a null
      // versionName yields "unknown".
      versionName?.split(".")?.take(2)?.joinToString(".") ?: "unknown"
    } catch (e: Exception) {
      "unknown"
    }
  }

    private fun getBuildNumber(): String {
        return try {
            val packageInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            // longVersionCode combines versionCode with versionCodeMajor, so it is used as the
            // Sentry dist that separates builds sharing a release name.
            packageInfo.longVersionCode.toString()
        } catch (e: Exception) {
            "unknown"
        }
    }

  private fun getSentryAppName(): String {
    return when (packageName) {
      "com.garvarex.driver" -> "driver"
      "com.garvarex.admin" -> "fleet"
      else -> "unknown"
    }
  }

  private fun getSentryReleaseName(): String {
    return "${getSentryAppName()}@${getBundleVersion()}"
  }

  private val mReactNativeHost: ReactNativeHost =
    object : DefaultReactNativeHost(this) {
      // Starts from the autolinked PackageList, then appends locally defined packages in order,
      // with the ReactPackageProvider list added last.
      override fun getPackages(): List<ReactPackage> {
        val packages = PackageList(this).packages
        packages.add(CustomOpenEthCfg())
        packages.add(
                CodePush(
                        this@MainApplication.resources.getString(
                                R.string.reactNativeCodePush_androidDeploymentKey
                        ),
                        this@MainApplication.applicationContext,
                        false,
                        "https://updates.example/codepush/"
                )
        )
        packages.add(UsbAccessory())
        packages.add(GarvarexAgentIntegration())
        packages.add(GarvarexDevToolsBinding())
        packages.add(BLEForegroundPackage())
        packages.add(BLEBackgroundPackage())
        packages.add(AudioStreamPackage())
        packages.add(UserManagerPackage())
        packages.add(IntentLauncher())
        packages.addAll(ReactPackageProvider.getPackages())
        return packages
      }

      override fun getJSMainModuleName(): String = "index"

      override fun getJSBundleFile(): String {
        // CodePush chooses the bundle, returning an updated download when one is installed and
        // otherwise the bundle shipped with the app.
        return CodePush.getJSBundleFile()
      }

      override fun getUseDeveloperSupport(): Boolean = false
      override val isNewArchEnabled: Boolean = false
      override val isHermesEnabled: Boolean = false
    }

  override val reactNativeHost: ReactNativeHost
    get() = mReactNativeHost

  /**
   * Each access asks DefaultReactHost for a host built on the same mReactNativeHost, so both paths
   * share one package list and bundle configuration.
   */
  override val reactHost: ReactHost
    get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    // The theme is applied before super.onCreate so it is already set when the base Application
    // runs.
    setTheme(R.style.AppTheme)
    super.onCreate()
    SentryAndroid.init(this) { options ->
        options.dsn = getDsn()
        options.environment = "Production"
        // Traces and profiles are sampled at 0.0001, about one transaction in ten thousand.
        options.tracesSampleRate = 0.0001
        options.profilesSampleRate = 0.0001
        options.isEnabled = true
        options.release = getSentryReleaseName()
        options.dist = getBuildNumber()
    }
    SoLoader.init(this, OpenSourceMergedSoMapping)
  }
}
