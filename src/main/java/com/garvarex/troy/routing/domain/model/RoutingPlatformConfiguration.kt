/*
 * Groups the platform-wide settings into one value: locale, unit system, development logging,
 * optional auth tokens and router settings. defaultRoutingPlatformConfiguration supplies US
 * English, imperial units, development mode off and no tokens.
 */
package com.garvarex.troy.routing.domain.model

import java.util.Locale

data class RoutingPlatformConfiguration(
  /**
   * Language to use for features like speech guidance and banners. Defaults to US English.
   */
  val language: Locale,
  /**
   * Unit of measurement to be used across the entire system, for: speech guidance, voice
   * instructions, banner instructions and banner displays. Defaults to imperial units.
   */
  val unitSystem: UnitSystem,
  /**
   * Development mode provides detailed log information on the Routing Platform's operations.
   */
  val allowsDev: Boolean,
  /**
   * Optional authentication tokens for the routing service.
   */
  val authTokens: AuthTokens?,
  /**
   * Retry and refresh settings of the router.
   */
  val routerConfig: RouterConfig
) {

  companion object {

    /**
     * The routerConfig set here has every field non-null, unlike a caller-built RouterConfig, so
     * it can serve as the base for RouterConfig.coalesce.
     */
    fun defaultRoutingPlatformConfiguration() = RoutingPlatformConfiguration(
      language = Locale.US,
      unitSystem = UnitSystem.Imperial,
      allowsDev = false,
      authTokens = null,
      routerConfig = RouterConfig.defaultRouterConfig(),
    )
  }
}
