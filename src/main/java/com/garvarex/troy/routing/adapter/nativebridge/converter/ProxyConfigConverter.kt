/*
 * Builds a ProxyConfig from a React Native map, treating every key as optional. Each field is read
 * only when hasKey reports it present and otherwise falls back to a fixed default. Because of
 * this, a partial or even empty map still yields a complete config. The key constants in the
 * companion object form the contract with the JS caller, so renaming one silently drops that field
 * to its default.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.adapter.nativebridge.util.mapStr
import com.garvarex.troy.routing.domain.model.ProxyConfig
import com.garvarex.troy.routing.utils.Converter

class ProxyConfigConverter : Converter<ProxyConfig, ReadableMap> {
    override fun convertInbound(outerType: ReadableMap): ProxyConfig {
        // Defaults are false for booleans except useBasicAuth, which is true; strings default to
        // null and the suffix list to empty. For example, a map holding only enabled=true gives
        // enabled true, useBasicAuth true, shouldInitialize false and no suffixes.
        return ProxyConfig(
            shouldInitialize = if (outerType.hasKey(SHOULD_INITIALIZE_KEY)) {
                outerType.getBoolean(SHOULD_INITIALIZE_KEY)
            } else false,
            caCertificate = if (outerType.hasKey(CA_CERTIFICATE_KEY)) {
                outerType.getString(CA_CERTIFICATE_KEY)
            } else null,
            caPrivateKey = if (outerType.hasKey(CA_PRIVATE_KEY_KEY)) {
                outerType.getString(CA_PRIVATE_KEY_KEY)
            } else null,
            enabled = if (outerType.hasKey(ENABLED_KEY)) {
                outerType.getBoolean(ENABLED_KEY)
            } else false,
            rewriteEligibleHostSuffixes = if (outerType.hasKey(REWRITE_ELIGIBLE_HOST_SUFFIXES_KEY)) {
                // A present suffix array must not contain null entries. Each element is asserted
                // with !!, so a null entry throws instead of being skipped.
                outerType.getArray(REWRITE_ELIGIBLE_HOST_SUFFIXES_KEY)!!.mapStr { it!! }
            } else emptyList(),
            rewritePrefixUrl = if (outerType.hasKey(REWRITE_PREFIX_URL_KEY)) {
                outerType.getString(REWRITE_PREFIX_URL_KEY)
            } else null,
            useBasicAuth = if (outerType.hasKey(USE_BASIC_AUTH_KEY)) {
                // Unlike the other flags, an absent useBasicAuth means true, so basic auth stays
                // on unless the JS side explicitly sends false.
                outerType.getBoolean(USE_BASIC_AUTH_KEY)
            } else true,
            enableUltraVerboseLogging = if (outerType.hasKey(ENABLE_ULTRA_VERBOSE_LOGGING_KEY)) {
                outerType.getBoolean(ENABLE_ULTRA_VERBOSE_LOGGING_KEY)
            } else false,
            headerCommercialNavContext = if (outerType.hasKey(HEADER_COMMERCIAL_NAV_CONTEXT_KEY)) {
                outerType.getString(HEADER_COMMERCIAL_NAV_CONTEXT_KEY)
            } else null
        )
    }

    override fun convertOutbound(innerType: ProxyConfig): ReadableMap {
        throw UnsupportedOperationException("convertOutbound is not implemented")
    }

    companion object {
        const val SHOULD_INITIALIZE_KEY = "shouldInitialize"
        const val CA_CERTIFICATE_KEY = "caCertificate"
        const val CA_PRIVATE_KEY_KEY = "caPrivateKey"
        const val ENABLED_KEY = "enabled"
        const val REWRITE_ELIGIBLE_HOST_SUFFIXES_KEY = "rewriteEligibleHostSuffixes"
        const val REWRITE_PREFIX_URL_KEY = "rewritePrefixUrl"
        const val USE_BASIC_AUTH_KEY = "useBasicAuth"
        const val ENABLE_ULTRA_VERBOSE_LOGGING_KEY = "enableUltraVerboseLogging"
        const val HEADER_COMMERCIAL_NAV_CONTEXT_KEY = "headerCommercialNavContext"
    }
}
