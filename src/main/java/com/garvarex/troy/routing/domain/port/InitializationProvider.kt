/*
 * Defines how the routing library is started: callers pass proxy details, then suspend on
 * initialize with a config and an Android context. Readiness is exposed both as a boolean query
 * and as a state flow, while separate one-shot events carry further detail about the work that
 * follows.
 */
package com.garvarex.troy.routing.domain.port

import android.content.Context
import com.garvarex.troy.routing.domain.model.LibraryInitConfig
import com.garvarex.troy.routing.domain.model.LibraryInitializationEvent
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface InitializationProvider {
    /**
     * Prior to calling initialize in any implementation, populate the configuration. This is even
     * relevant after you've already called initialize once for a single lifetime.
     */
    fun isInit(): Boolean

    /**
     * Holds the same value that isInit returns, so collectors see readiness changes without
     * polling.
     */
    val state: StateFlow<Boolean> // isInit backing value.

    /**
     * One shot events
     */
    val event: SharedFlow<LibraryInitializationEvent>

    /**
     * Using the given configuration and the provided android [Context],
     * call down to sdk-specific initialization (e.g. HERE.,) of your routing and navigation library.
     *
     * @return true or false can be used for a simple predicate or worker dispatch. Further information
     *  come from the event stream - that is, getting updates from worker states.
     */
    suspend fun initialize(libraryInitConfig: LibraryInitConfig, context: Context): Boolean

    /**
     * Takes the port and optional credential pair that ProxyManager.configure can produce.
     */
    fun setProxyInfo(info: ProxyManager.Info)
}
