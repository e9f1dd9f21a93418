/*
 * Reads usage statistics from the shared HERE native engine and then clears both its cached and
 * its persistent usage statistics. It returns the statistics it read, converted into a domain
 * UsageReport.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.here.sdk.core.engine.SDKNativeEngine
import com.garvarex.troy.routing.adapter.here.converter.UsageReportConverter
import com.garvarex.troy.routing.domain.model.UsageReport
import com.garvarex.troy.routing.domain.port.UsageReportProvider
import com.garvarex.troy.routing.utils.AndroidLogger

/**
 * Concrete implementation of [UsageReportProvider] for HERE. This requests a usage report from the HERE engine
 * and translates the result.
 */
class HEREUsageReportProvider : UsageReportProvider {

    private val log = AndroidLogger("[TroyRouting][HEREUsageReportProvider]").apply { v("init") }
    private val usageReportConverter = UsageReportConverter()

    override fun getUsageReport(): UsageReport? {
        log.v("getUsageReport")
        // Fails with a Throwable when no shared engine exists, so callers must be ready for this
        // call to throw.
        val engine = SDKNativeEngine.getSharedInstance() ?: throw Throwable("Engine was null")
        val sdkUsageStats = engine.sdkUsageStats
        // The statistics are captured before both clears, so the returned report still holds them,
        // while a later call starts from whatever is recorded after this clear.
        engine.clearUsageStatsCache()
        engine.clearPersistentUsageStats()

        return usageReportConverter.convertInbound(sdkUsageStats)
    }

}
