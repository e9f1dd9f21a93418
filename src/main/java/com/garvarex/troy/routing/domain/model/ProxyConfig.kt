/*
 * Holds the proxy server settings as an immutable data class whose defaults leave the proxy
 * uninitialized and disabled, with no rewrite hosts, basic auth on and verbose logging off. Its
 * toString replaces the one Kotlin would generate, so the CA certificate and key are masked while
 * every other field prints as is. The generated equals, hashCode, copy and component functions
 * still include both secrets.
 */
package com.garvarex.troy.routing.domain.model

/**
 * Data model for the proxy server configuration.
 *
 * @property shouldInitialize Enable or disable the Proxy. This config is for initialization.
 * @property caCertificate CA certificate for the proxy.
 * @property caPrivateKey CA private key for the proxy.
 * @property enabled Enable or disable the proxy server.
 * @property rewriteEligibleHostSuffixes List of hosts as host suffixes (without scheme/regex).
 *                                       Used to determine which requests should be part of the request rewriting process.
 * @property rewritePrefixUrl Prefix URL prepended when rewriting qualified host requests.
 * @property useBasicAuth Enable basic authentication for proxy.
 * @property enableUltraVerboseLogging Enable ultra-verbose logging of full request/response content.
 * @property headerCommercialNavContext Header value used for the 'Commercial-Navigation'
 *                                     header when calling commercial routing APIs.
 */
data class ProxyConfig(
    val shouldInitialize: Boolean = false,
    val caCertificate: String? = null,
    val caPrivateKey: String? = null,
    val enabled: Boolean = false,
    val rewriteEligibleHostSuffixes: List<String> = emptyList(),
    val rewritePrefixUrl: String? = null,
    val useBasicAuth: Boolean = true,
    val enableUltraVerboseLogging: Boolean = false,
    val headerCommercialNavContext: String? = null
) {
    // The CA certificate and private key are redacted so they never end up in logs.
    override fun toString(): String {
        // An empty string prints as "null" just like a missing value, so the output cannot tell
        // the two apart, while any non-empty value prints the mask.
        val caCertificateDisplay = if (caCertificate.isNullOrEmpty()) "null" else "***REDACTED***"
        val caPrivateKeyDisplay = if (caPrivateKey.isNullOrEmpty()) "null" else "***REDACTED***"
        // This field list is written out by hand, so a property added to the constructor will not
        // show here until it is added to this string.
        return "ProxyConfig(shouldInitialize=$shouldInitialize, caCertificate=$caCertificateDisplay, caPrivateKey=$caPrivateKeyDisplay, " +
                "enabled=$enabled, rewriteEligibleHostSuffixes=$rewriteEligibleHostSuffixes, " +
                "rewritePrefixUrl=$rewritePrefixUrl, useBasicAuth=$useBasicAuth, " +
                "enableUltraVerboseLogging=$enableUltraVerboseLogging, " +
                "headerCommercialNavContext=$headerCommercialNavContext)"
    }
}
