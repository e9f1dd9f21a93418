/*
 * Exposes a single usage report for callers to read; it may be null.
 */
package com.garvarex.troy.routing.domain.port

import com.garvarex.troy.routing.domain.model.UsageReport

interface UsageReportProvider {
    fun getUsageReport(): UsageReport?
}
