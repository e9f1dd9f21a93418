/*
 * Turns a bridge map describing one configuration change into the matching ConfigurationUpdate
 * variant, choosing the variant by the string under the type key. A local helper gathers the
 * router settings and turns plain numbers into Kotlin durations. Language and unit strings go
 * through the converters held as fields.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.adapter.nativebridge.util.tryGetDouble
import com.garvarex.troy.routing.adapter.nativebridge.util.tryGetInt
import com.garvarex.troy.routing.domain.model.AuthTokens
import com.garvarex.troy.routing.domain.model.ConfigurationUpdate
import com.garvarex.troy.routing.domain.model.RouterConfig
import com.garvarex.troy.routing.utils.Converter
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Converter for [ConfigurationUpdate] to [ReadableMap];
 */
class ConfigurationUpdateConverter : Converter<ConfigurationUpdate, ReadableMap> {
    private val localeConverter = LocaleConverter()
    private val unitSystemConverter = UnitSystemConverter()

    override fun convertInbound(outerType: ReadableMap): ConfigurationUpdate {
        // Every router setting is optional: for an absent key, tryGetInt and tryGetDouble give
        // null and the ?. chain keeps it null, so a router change may carry any subset of fields.
        fun routerConfig(map: ReadableMap): RouterConfig {
            val failureRetryLimit = map.tryGetInt(FAILURE_RETRY_LIMIT_KEY)
            // The retry delay is read in seconds, while the refresh and time-difference values are
            // read in minutes; for example, 1.5 under trafficRefreshIntervalMinutes becomes a
            // 90-second duration.
            val failureRetryDelay =
                map.tryGetDouble(FAILURE_RETRY_DELAY_KEY)
                    ?.toDuration(DurationUnit.SECONDS)
            val trafficRefreshInterval =
                map.tryGetDouble(TRAFFIC_REFRESH_INTERVAL_KEY)
                    ?.toDuration(DurationUnit.MINUTES)
            val fasterRouteRefreshInterval =
                map.tryGetDouble(FASTER_ROUTE_REFRESH_INTERVAL_KEY)
                    ?.toDuration(DurationUnit.MINUTES)
            val fasterRouteMinTimeDifference =
                map.tryGetDouble(FASTER_ROUTE_MIN_TIME_DIFFERENCE_KEY)
                    ?.toDuration(DurationUnit.MINUTES)
            // The percentage stays a plain Double with no unit conversion.
            val fasterRouteMinTimeDifferencePercent = map.tryGetDouble(FASTER_ROUTE_MIN_TIME_DIFFERENCE_PERCENT_KEY)
            return RouterConfig(
                failureRetryLimit,
                failureRetryDelay,
                trafficRefreshInterval,
                fasterRouteRefreshInterval,
                fasterRouteMinTimeDifference,
                fasterRouteMinTimeDifferencePercent
            )
        }

        // A missing type string fails at !!, and any string not matched below reaches the else
        // branch and throws, so no variant is chosen by default.
        return when (val type = outerType.getString(TYPE_KEY)!!) {
            ROUTER_CONFIG_CHANGE_TYPE -> ConfigurationUpdate.RouterConfigChange(routerConfig(outerType))
            LOCALE_CHANGE_TYPE ->
                outerType.getString(LANGUAGE_KEY)!!.let {
                    ConfigurationUpdate.LanguageChange(localeConverter.convertInbound(it))
                }

            UNIT_SYSTEM_CHANGE_TYPE ->
                outerType.getString(UNITS_KEY)!!.let {
                    ConfigurationUpdate.UnitSystemChange(unitSystemConverter.convertInbound(it))
                }

            // Both tokens must be present to build AuthTokens. If either is null the change is
            // still produced but carries null; for example, a map with only a cookie gives
            // AuthChange(null).
            AUTH_CHANGE_TYPE -> {
                val csrfToken = outerType.getString(CSRF_KEY)
                val cookie = outerType.getString(COOKIE_KEY)
                if (csrfToken != null && cookie != null) {
                    ConfigurationUpdate.AuthChange(AuthTokens(csrfToken, cookie))
                } else {
                    ConfigurationUpdate.AuthChange(null)
                }
            }

            // allowsDev is read with getBoolean and no presence check, so this variant expects the
            // key to be there.
            ALLOWS_DEV_CHANGE_TYPE -> ConfigurationUpdate.AllowsDevChange(outerType.getBoolean(ALLOWS_DEV_KEY))
            else -> throw Throwable("Unknown configuration update type $type")
        }
    }

    companion object Companion {
        const val TYPE_KEY = "type"
        const val UNIT_SYSTEM_CHANGE_TYPE = "unitSystemChange"
        const val ROUTER_CONFIG_CHANGE_TYPE = "routerConfigChange"
        const val AUTH_CHANGE_TYPE = "authChange"
        const val LOCALE_CHANGE_TYPE = "languageChange"
        const val ALLOWS_DEV_CHANGE_TYPE = "allowsDevChange"
        const val FAILURE_RETRY_LIMIT_KEY = "failureRetryLimit"
        const val FAILURE_RETRY_DELAY_KEY = "failureRetryDelaySeconds"
        const val TRAFFIC_REFRESH_INTERVAL_KEY = "trafficRefreshIntervalMinutes"
        const val FASTER_ROUTE_REFRESH_INTERVAL_KEY = "fasterRouteRefreshIntervalMinutes"
        const val FASTER_ROUTE_MIN_TIME_DIFFERENCE_KEY = "fasterRouteMinTimeDifferenceMinutes"
        const val FASTER_ROUTE_MIN_TIME_DIFFERENCE_PERCENT_KEY = "fasterRouteMinTimeDifferencePercent"
        const val UNITS_KEY = "unitSystem"
        const val LANGUAGE_KEY = "language"
        const val CSRF_KEY = "csrfToken"
        const val COOKIE_KEY = "cookie"
        const val ALLOWS_DEV_KEY = "allowsDev"
    }
}
