package com.garvarex.troy.routing.domain.model

/**
 * Configuration for library initialization.
 * 
 * @property keyId The key identifier.
 * @property keySecret The key secret.
 * @property proxyConfig Optional proxy configuration.
 * @property lowMemoryMode Whether to initialize in low-memory mode.
 * @property debugConfigs Optional map of key-value pairs for debugging/advanced configuration.
 */
data class LibraryInitConfig(
    val keyId: String,
    val keySecret: String,
    val proxyConfig: ProxyConfig? = null,
    val lowMemoryMode: Boolean = false,
    val debugConfigs: Map<String, Any>? = null
)
