/*
 * Translates an Address between the domain model and the React Native bridge's ReadableMap, field
 * for field, using the companion's key names on both sides. Inbound reads nine string keys and
 * builds the Address in constructor order. Outbound writes the same nine keys into a fresh map
 * from Arguments.createMap, so a map produced by convertOutbound has every key convertInbound
 * needs.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.Address
import com.garvarex.troy.routing.utils.Converter

class AddressConverter : Converter<Address, ReadableMap> {
    /**
     * Every key is required: a null string for any of them makes its !! throw NullPointerException
     * before an Address is built, so a partial address never comes through inbound.
     */
    override fun convertInbound(outerType: ReadableMap): Address {
        val addressText = outerType.getString(ADDRESS_TEXT_KEY)!!
        val number = outerType.getString(NUMBER_KEY)!!
        val street = outerType.getString(STREET_KEY)!!
        val city = outerType.getString(CITY_KEY)!!
        val subdivision = outerType.getString(SUBDIVISION_KEY)!!
        val subdivisionCode = outerType.getString(SUBDIVISION_CODE_KEY)!!
        val country = outerType.getString(COUNTRY_KEY)!!
        val countryCode = outerType.getString(COUNTRY_CODE_KEY)!!
        val postalCode = outerType.getString(POSTAL_CODE_KEY)!!

        return Address(
            addressText,
            number,
            street,
            city,
            subdivision,
            subdivisionCode,
            country,
            countryCode,
            postalCode
        )
    }

    override fun convertOutbound(innerType: Address): ReadableMap {
        val map = Arguments.createMap()
        map.putString(ADDRESS_TEXT_KEY, innerType.addressText)
        map.putString(NUMBER_KEY, innerType.number)
        map.putString(STREET_KEY, innerType.street)
        map.putString(CITY_KEY, innerType.city)
        map.putString(SUBDIVISION_KEY, innerType.subdivision)
        map.putString(SUBDIVISION_CODE_KEY, innerType.subdivisionCode)
        map.putString(COUNTRY_KEY, innerType.country)
        map.putString(COUNTRY_CODE_KEY, innerType.countryCode)
        map.putString(POSTAL_CODE_KEY, innerType.postalCode)
        return map
    }

    /**
     * These names are the contract with the JavaScript side and both directions use them, so
     * renaming one changes what reads and writes expect.
     */
    companion object {
        const val ADDRESS_TEXT_KEY = "addressText"
        const val NUMBER_KEY = "number"
        const val STREET_KEY = "street"
        const val CITY_KEY = "city"
        const val SUBDIVISION_KEY = "subdivision"
        const val SUBDIVISION_CODE_KEY = "subdivisionCode"
        const val COUNTRY_KEY = "country"
        const val COUNTRY_CODE_KEY = "countryCode"
        const val POSTAL_CODE_KEY = "postalCode"
    }
}
