/*
 * Serializes a Toll into a bridge map holding one "fareOptions" array, with one map per fare
 * option in the toll's own order. Each entry holds the cost, the currency code, an array of
 * supported payment method strings and, when one is set, a nested time rule.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.Toll
import com.garvarex.troy.routing.utils.Converter

class TollConverter : Converter<Toll, ReadableMap> {

  override fun convertOutbound(innerType: Toll): ReadableMap {
    val map = Arguments.createMap()
    val fareOptionsArray = Arguments.createArray()

    // A toll with no fare options still writes the key, as an empty array.
    for (fareOption in innerType.fareOptions) {
      val fareOptionMap = Arguments.createMap().apply {
        putDouble(COST_KEY, fareOption.cost)
        putString(CURRENCY_KEY, fareOption.currency.currencyCode)
        val supportedPaymentMethodsArray = Arguments.createArray().apply {
          for (item in fareOption.supportedPaymentMethods) {
            pushString(item)
          }
        }
        putArray(SUPPORTED_PAYMENT_METHODS_KEY, supportedPaymentMethodsArray)

        // Inside this block the local map shadows the outer one. putMap resolves to the apply
        // receiver, so the time rule goes into the fare option map and not into the toll map. A
        // null timeRule leaves the key out.
        fareOption.timeRule?.let {
          val map = Arguments.createMap()
          map.putString(RULE_KEY, it.rule)
          map.putInt(TIMEZONE_OFFSET_SECONDS_KEY, it.timezoneOffsetSeconds)
          map.putString(DAYLIGHT_SAVINGS_KEY, it.daylightSavings)

          putMap(TIME_RULE_KEY, map)
        }
      }
      fareOptionsArray.pushMap(fareOptionMap)
    }

    map.putArray(FARE_OPTIONS_KEY, fareOptionsArray)

    return map
  }

  companion object {
    const val FARE_OPTIONS_KEY = "fareOptions"
    const val COST_KEY = "cost"
    const val CURRENCY_KEY = "currency"
    const val SUPPORTED_PAYMENT_METHODS_KEY = "supportedPaymentMethods"
    const val TIME_RULE_KEY = "timeRule"
    const val RULE_KEY = "rule"
    const val TIMEZONE_OFFSET_SECONDS_KEY = "timezoneOffsetSeconds"
    const val DAYLIGHT_SAVINGS_KEY = "daylightSavings"
  }
}
