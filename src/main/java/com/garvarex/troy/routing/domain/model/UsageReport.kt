/*
 * Pairs a provider name with a map of usage values, which may be null.
 */
package com.garvarex.troy.routing.domain.model

data class UsageReport(
    val provider: String,
    val content: Map<String, Any?>
)
