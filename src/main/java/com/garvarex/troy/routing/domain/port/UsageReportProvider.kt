/*
 * Exposes a single usage report value for callers to read.
 */
package com.garvarex.troy.routing.domain.port

import com.garvarex.troy.routing.domain.model.UsageReport

interface UsageReportProvider {
    val usageReport: UsageReport
}
