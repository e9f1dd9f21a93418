/*
 * Turns a list of allowed routing regions into the HERE country codes that are not allowed. Each
 * region is matched against a country code by allowedBy, and a code is kept only when no region
 * accepts it.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.here.sdk.core.CountryCode
import com.garvarex.troy.routing.domain.model.RoutingRegion
import com.garvarex.troy.routing.utils.Converter

class RoutingRegionConverter: Converter<List<RoutingRegion>, List<CountryCode>> {
    /**
     * USA, CANADA, MEXICO and UK each match exactly one code, EUROPE matches any code in the
     * EUROPE list, and WORLD matches every code.
     */
    private fun allowedBy( countryCode: CountryCode, region: RoutingRegion): Boolean {
        return when(region) {
            RoutingRegion.USA -> countryCode == CountryCode.USA
            RoutingRegion.CANADA -> countryCode == CountryCode.CAN
            RoutingRegion.MEXICO -> countryCode == CountryCode.MEX
            RoutingRegion.UK -> countryCode == CountryCode.GBR
            RoutingRegion.EUROPE -> countryCode in EUROPE
            RoutingRegion.WORLD -> true
        }
    }

    // Returns every country that none of the given regions allows.
    override fun convertOutbound(innerType: List<RoutingRegion>): List<CountryCode> {
        // With an empty input, none() is true for every code, so all countries come back. If WORLD
        // is present, nothing comes back. For example, CANADA and MEXICO together return every
        // code except CAN and MEX.
        return CountryCode.values().asList().filter { countryCode ->
            innerType.none { allowedBy(countryCode, it) }
        }
    }

    private companion object {
        /**
         * The list reaches beyond one political bloc, taking in GBR, CHE, NOR, UKR and others, so
         * allowing EUROPE also allows GBR, just as UK does.
         */
        val EUROPE = listOf(
            CountryCode.AUT, // Austria
            CountryCode.BEL, // Belgium
            CountryCode.BGR, // Bulgaria
            CountryCode.HRV, // Croatia, Hrvatska
            CountryCode.CYP, // Cyprus
            CountryCode.CZE, // Czech Republic, Česká republika
            CountryCode.DNK, // Denmark, Danmark
            CountryCode.EST, // Estonia, Eesti
            CountryCode.FIN, // Finland, Suomi
            CountryCode.FRA, // France
            CountryCode.DEU, // Germany, Deutschland
            CountryCode.GRC, // Greece
            CountryCode.HUN, // Hungary, Magyarország
            CountryCode.IRL, // Ireland, Éire
            CountryCode.ITA, // Italy, Italia
            CountryCode.LVA, // Latvia, Latvija
            CountryCode.LTU, // Lithuania, Lietuva
            CountryCode.LUX, // Luxembourg
            CountryCode.MLT, // Malta
            CountryCode.NLD, // Netherlands, Nederland
            CountryCode.POL, // Poland, Polska
            CountryCode.PRT, // Portugal
            CountryCode.ROU, // Romania
            CountryCode.SVK, // Slovakia
            CountryCode.SVN, // Slovenia, Slovenija
            CountryCode.ESP, // Spain, España
            CountryCode.SWE, // Sweden, Sverige
            CountryCode.ISL, // Iceland, Ísland
            CountryCode.LIE, // Liechtenstein
            CountryCode.NOR, // Norway, Norge
            CountryCode.AND, // Andorra
            CountryCode.MCO, // Monaco
            CountryCode.SMR, // San Marino
            CountryCode.VAT, // Vatican City, Holy See, Santa Sede
            CountryCode.ALB, // Albania, Shqipëria
            CountryCode.BLR, // Belarus, Byelarus
            CountryCode.BIH, // Bosnia and Herzegovina
            CountryCode.CHE, // Switzerland, Schweiz
            CountryCode.MDA, // Moldova, Moldavia
            CountryCode.MKD, // North Macedonia, Macedonia
            CountryCode.MNE, // Montenegro, Crna Gora
            CountryCode.SRB, // Serbia, Srbija
            CountryCode.GBR, // United Kingdom, Great Britain
            CountryCode.UKR  // Ukraine
        )
    }
}
