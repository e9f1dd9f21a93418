/*
 * Wraps an untyped upstream flow so every value passes through a separate collector wrapper before
 * reaching the downstream collector.
 */
package com.garvarex.troy.routing.adapter.here.port

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SpeedLimitUpdatedFilterFlow(
    private val upstream: Flow<Any?>,
) : Flow<Any?> {

    // Collects the upstream flow through the type filter
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(SpeedLimitUpdatedFilterCollector(collector))
    }
}
