/*
 * Maps a Locale to a HERE LanguageCode by turning its language tag into an enum name, so en-US
 * becomes EN_US. A tag with no matching constant falls back to EN_US.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.here.sdk.core.LanguageCode
import com.garvarex.troy.routing.utils.Converter
import java.util.Locale

internal class LanguageCodeConverter : Converter<Locale, LanguageCode> {

    override fun convertOutbound(innerType: Locale): LanguageCode {
        return try {
            LanguageCode.valueOf(innerType.toLanguageTag().uppercase().replace("-", "_"))
        } catch (_: IllegalArgumentException) {
            LanguageCode.EN_US
        }
    }
}
