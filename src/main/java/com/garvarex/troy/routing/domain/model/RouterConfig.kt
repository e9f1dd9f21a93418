/*
 * Holds the router's retry and refresh settings, each nullable so that a partial configuration can
 * leave a setting unset. defaultRouterConfig builds a fully populated baseline, and coalesce lays
 * another config over the receiver field by field. Calling coalesce on the defaults with a
 * caller's partial config therefore yields a complete one.
 */
package com.garvarex.troy.routing.domain.model

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

data class RouterConfig(
  /**
   * The number of times the SDK automatically retries to create a route or triggers search along
   * route that has failed due to an unexpected internal occurrence. The default maximum value is 3
   * retries.
   */
  val failureRetryLimit: Int?,
  /**
   * The minimum wait time from route creation failure and successive retry. The default minimum
   * value is 15 seconds.
   */
  val failureRetryDelay: Duration?,
  /**
   * The interval between traffic refresh events, while calculating the route duration. The default
   * interval is 5 minutes.
   */
  val trafficRefreshInterval: Duration?,
  /**
   * The interval between faster route refresh events. The default interval is 10 minutes.
   */
  val fasterRouteRefreshInterval: Duration?,
  /**
   * The minimum difference between the faster route's duration and the existing route's
   * duration. The default value is 10 minutes.
   */
  val fasterRouteMinTimeDifference: Duration?,
  /**
   * The minimum delta between the faster route's duration compared to the existing route's
   * duration. The default value is `0.1`, denoting a minimum of 10%.
   */
  val fasterRouteMinTimeDifferencePercent: Double?
) {

  companion object {

    fun defaultRouterConfig() = RouterConfig(
      failureRetryLimit = 3,
      failureRetryDelay = 15.seconds,
      trafficRefreshInterval = 5.minutes,
      fasterRouteRefreshInterval = 10.minutes,
      fasterRouteMinTimeDifference = 10.minutes,
      fasterRouteMinTimeDifferencePercent = 0.1,
    )
  }

  /**
   * Returns a new instance and changes neither input. A non-null value in newConfig wins, and a
   * null falls back to this object's value, so a field is null only where both are null. Example:
   * the defaults coalesced with a config whose only non-null field is failureRetryLimit = 5 give a
   * limit of 5, a 15-second delay, and the other defaults unchanged.
   */
  fun coalesce(newConfig: RouterConfig) = RouterConfig(
    failureRetryLimit = newConfig.failureRetryLimit ?: failureRetryLimit,
    failureRetryDelay = newConfig.failureRetryDelay ?: failureRetryDelay,
    trafficRefreshInterval = newConfig.trafficRefreshInterval ?: trafficRefreshInterval,
    fasterRouteRefreshInterval = newConfig.fasterRouteRefreshInterval ?: fasterRouteRefreshInterval,
    fasterRouteMinTimeDifference = newConfig.fasterRouteMinTimeDifference ?: fasterRouteMinTimeDifference,
    fasterRouteMinTimeDifferencePercent = newConfig.fasterRouteMinTimeDifferencePercent ?: fasterRouteMinTimeDifferencePercent,
  )
}
