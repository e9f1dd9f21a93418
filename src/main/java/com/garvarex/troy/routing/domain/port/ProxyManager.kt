/*
 * Turns a proxy configuration into either a string from setup or, from configure, an Info holding
 * a port and an optional credential pair; both may return null.
 */
package com.garvarex.troy.routing.domain.port

import com.garvarex.troy.routing.domain.model.ProxyConfig

interface ProxyManager {
    /**
     * Can be needed before other things begin and yet occurs on a background thread.
     * This is the type of proxy that stands between the browser/app and the authority to get
     * the map resources.
     */
    data class Info(
        val port: Int?,
        val authCredentials: Pair<String, String>? = null,
    )

    fun setup(proxyConfig: ProxyConfig?): String?

    fun configure(proxyConfig: ProxyConfig): Info?
}
