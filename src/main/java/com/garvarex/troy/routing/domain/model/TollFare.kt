/*
 * Holds one fare's cost and Currency, its payment methods, and an optional TimeRule.
 */
package com.garvarex.troy.routing.domain.model

import java.util.Currency

data class TollFare(
    val cost: Double,
    val currency: Currency,
    val supportedPaymentMethods: List<String>,
    val timeRule: TimeRule?,
)
