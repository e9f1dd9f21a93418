/*
 * Turns a HERE toll into a domain Toll, converting each fare in order. The price is copied, the
 * currency code is resolved, the payment methods become fixed strings and the time rule stays
 * optional.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.here.sdk.routing.PaymentMethod
import com.here.sdk.routing.Toll as HereToll
import com.garvarex.troy.routing.domain.model.TimeRule
import com.garvarex.troy.routing.domain.model.Toll
import com.garvarex.troy.routing.domain.model.TollFare
import com.garvarex.troy.routing.utils.Converter
import java.util.Currency

class TollConverter : Converter<Toll, HereToll> {
    override fun convertInbound(outerType: HereToll): Toll {
        return Toll(
            fareOptions = outerType.fares.map {
                TollFare(
                    cost = it.price,
                    currency = Currency.getInstance(it.currency),
                    supportedPaymentMethods = it.paymentMethods.map { convertPaymentMethod(it) },
                    timeRule = it.timeRule?.let {
                        TimeRule(
                            it.timeRuleString,
                            it.timeZoneOffsetSeconds,
                            it.dstSpec,
                        )
                    }
                )
            }
        )
    }

    /**
     * Maps each HERE payment method to a fixed camel-case string, and UNKNOWN maps to the string
     * unknown. Code that reads the domain toll relies on these exact spellings.
     */
    private fun convertPaymentMethod(method: PaymentMethod): String {
        return when (method) {
            PaymentMethod.BANK_CARD -> "bankCard"
            PaymentMethod.CASH -> "cash"
            PaymentMethod.CASH_EXACT -> "cashExact"
            PaymentMethod.CREDIT_CARD -> "creditCard"
            PaymentMethod.PASS_SUBSCRIPTION -> "passSubscription"
            PaymentMethod.TRANSPONDER -> "transponder"
            PaymentMethod.TRAVEL_CARD -> "travelCard"
            PaymentMethod.VIDEO_TOLL -> "videoToll"
            PaymentMethod.UNKNOWN -> "unknown"
        }
    }
}
