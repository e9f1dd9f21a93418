/*
 * Turns a distance in meters into a display string and unit label in either metric or imperial
 * units. A private DistanceModel supplies two conversion lambdas and two unit names for each
 * system. useHumanDistance first converts to the large unit, then picks the output format from
 * that value. Only Imperial selects the imperial model; every other UnitSystem value gets metric.
 */
package com.garvarex.troy.routing.adapter.android.util

import com.garvarex.troy.routing.domain.model.UnitSystem
import java.util.Locale
import kotlin.math.roundToLong

object FormattingUtil {

    data class HumanFormattedDistance(
        val distance: String,
        val unit: String,
    )

    /**
     * Each system's rules: metersToLarge turns meters into km or mi, and largeToSmall turns that
     * large value into m or ft. useHumanDistance only reaches the small unit through the large
     * one.
     */
    private interface DistanceModel {
        val largeToSmall: (Double) -> Double
        val metersToLarge: (Double) -> Double
        val largeUnit: String
        val smallUnit: String
    }

    private object MetricDistanceModel : DistanceModel {
        override val largeToSmall: (Double) -> Double
            get() = { it * 1000 }
        override val metersToLarge: (Double) -> Double
            get() = { it / 1000 }
        override val largeUnit: String = "km"
        override val smallUnit: String = "m"
    }

    private object CustomaryDistanceModel : DistanceModel {
        override val largeToSmall: (Double) -> Double
            get() = { it * 5280 }
        override val metersToLarge: (Double) -> Double
            get() = { it / 1609 }
        override val largeUnit: String = "mi"
        override val smallUnit: String = "ft"
    }

    fun useHumanDistance(
        distanceMeters: Int,
        preferredMeasurements: UnitSystem,
    ): HumanFormattedDistance {
        val model: DistanceModel = if (preferredMeasurements == UnitSystem.Imperial) {
            CustomaryDistanceModel
        } else {
            MetricDistanceModel
        }
        val largeUnitDistance = model.metersToLarge(distanceMeters.toDouble())
        // Metric example: 15000 m gives 15.0 km and prints "15". 2500 m gives 2.5 km and prints
        // "2.5". Anything under 0.1 of the large unit falls to the small-unit branch.
        return if (largeUnitDistance >= 10) {
            val formattedDistance = String.format(Locale.ENGLISH, "%.0f", largeUnitDistance)
            HumanFormattedDistance(formattedDistance, model.largeUnit)
        } else if (largeUnitDistance >= 0.1) {
            val formattedDistance = String.format(Locale.ENGLISH, "%.1f", largeUnitDistance)
            HumanFormattedDistance(formattedDistance, model.largeUnit)
        } else {
            // Small distances are rounded to the nearest 100. Metric 60 m gives 0.6, rounds to 1
            // and prints "100". Imperial 100 m gives about 0.0621 mi, then 328 ft, and prints
            // "300". Metric values under 50 m print "0".
            val smallUnitDistance = model.largeToSmall(largeUnitDistance)
            val formattedDistance = String.format(
                Locale.ENGLISH,
                "%d",
                (smallUnitDistance / 100).roundToLong() * 100,
            )
            HumanFormattedDistance(formattedDistance, model.smallUnit)
        }
    }
}
