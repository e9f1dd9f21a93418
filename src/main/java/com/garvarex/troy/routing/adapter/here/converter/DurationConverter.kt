/*
 * Converts a Kotlin Duration to a HERE Duration, keeping only whole milliseconds.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.here.time.Duration

internal fun kotlin.time.Duration.toHereDuration(): Duration =
    Duration.ofMillis(inWholeMilliseconds)
