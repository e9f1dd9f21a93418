/*
 * Pairs a text rule with a timezone offset in seconds and daylight-savings text.
 */
package com.garvarex.troy.routing.domain.model

data class TimeRule(
    val rule: String,
    val timezoneOffsetSeconds: Int,
    val daylightSavings: String,
)
