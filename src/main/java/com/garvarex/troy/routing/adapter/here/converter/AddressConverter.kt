/*
 * Builds the domain Address from a HERE SDK search Address by copying each field across.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.garvarex.troy.routing.domain.model.Address
import com.garvarex.troy.routing.utils.Converter
import com.here.sdk.search.Address as hereAddress

internal class AddressConverter : Converter<Address, hereAddress> {
    /**
     * Only the inbound direction is overridden here. Every field keeps its HERE value as is, with
     * no trimming or defaults, so any missing parts of the HERE address stay missing in the domain
     * Address.
     */
    override fun convertInbound(outerType: hereAddress): Address {
        return Address(
            addressText = outerType.addressText,
            number = outerType.houseNumOrName,
            street = outerType.street,
            city = outerType.city,
            subdivision = outerType.state,
            subdivisionCode = outerType.stateCode,
            countryCode = outerType.countryCode,
            country = outerType.country,
            postalCode = outerType.postalCode,
        )
    }
}
