/*
 * Condenses HERE SDK usage statistics into a compact domain UsageReport. A single pass over every
 * feature's network stats builds a nested per-feature breakdown under short keys and also sums the
 * request, download and upload totals used as the report's top-level fields.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.here.sdk.core.engine.UsageStats
import com.garvarex.troy.routing.domain.model.UsageReport
import com.garvarex.troy.routing.utils.Converter

internal class UsageReportConverter : Converter<UsageReport?, List<UsageStats>> {
    override fun convertInbound(outerType: List<UsageStats>): UsageReport? {
        var uploadBytes = 0
        var downloadBytes = 0
        var requestCount = 0
        // Compact keys: f = feature, n = network stats, m = method, c = requests, r = received bytes, s = sent bytes
        val usageList = outerType.map { usage ->
            mapOf("f" to usage.feature.name, "n" to usage.networkStats.map { netStats ->
                val request = netStats.requestCounter.toInt()
                val download = netStats.receivedBytes.toInt()
                val upload = netStats.sentBytes.toInt()
                // The totals are updated inside the map lambda, so they are complete only after
                // the whole list has been mapped.
                requestCount += request
                downloadBytes += download
                uploadBytes += upload
                mapOf("m" to netStats.methodCall, "c" to request, "r" to download, "s" to upload)
            })
        }
        // A report is built if any counter is non-zero, so stats with 3 requests and zero bytes
        // still produce one.
        return if (requestCount != 0 || uploadBytes != 0 || downloadBytes != 0) {
            UsageReport(
                provider = "H",
                content = mapOf("c" to requestCount, "r" to downloadBytes, "s" to uploadBytes, "u" to usageList)
            )
        } else {
            // An empty list or all-zero counters yield no report.
            null
        }
    }
}
