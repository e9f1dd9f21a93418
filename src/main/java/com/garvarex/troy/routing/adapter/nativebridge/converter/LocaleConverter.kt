/*
 * Parses a BCP 47 language tag string, such as "en-US", into a Locale through Locale.Builder.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.garvarex.troy.routing.utils.Converter

import java.util.Locale

class LocaleConverter : Converter<Locale, String> {
    override fun convertInbound(outerType: String): Locale {
        return Locale.Builder().setLanguageTag(outerType).build()
    }
}
