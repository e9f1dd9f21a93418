/*
 * Three Flow operators filter emissions by count or by time, and each keeps its state in local
 * variables so every collection starts fresh. waitToSee forwards items once numToSee have arrived
 * within one burst, while the throttles drop values that arrive within waitMillis of the last
 * emitted one, by wall-clock time.
 */
package com.garvarex.troy.routing.utils

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

/**
 * With numToSee = 3, the first two items of a burst are dropped and every later one is sent, until
 * resetTimeoutMs passes with no new item.
 */
fun <T> Flow<T>.waitToSee(numToSee: Int, resetTimeoutMs: Long): Flow<T> = channelFlow {
    val count = AtomicInteger(0)
    this@waitToSee.onEach {
        val newCount = count.incrementAndGet()
        if (newCount >= numToSee) {
            send(it)
        }
        launch {
            delay(resetTimeoutMs)
            // Reset only if nothing else arrived during the timeout
            count.compareAndSet(newCount, 0)
        }
    }.collect()
}

fun <T> Flow<T>.throttleWithLeadingNonNull(waitMillis: Long): Flow<T> = this.let { upstream ->
    flow {
        var lastEmissionTime = 0L
        var lastEmitNull = true
        upstream.collect { value ->
            val currentTime = System.currentTimeMillis()
            // A non-null value that follows a null, or comes first, skips the wait window.
            if (lastEmitNull && value != null) {
                lastEmitNull = false
                emit(value)
                lastEmissionTime = currentTime
            } else if (currentTime - lastEmissionTime >= waitMillis) {
                lastEmitNull = value == null
                emit(value)
                lastEmissionTime = currentTime
            }
        }
    }
}

fun <T> Flow<T>.throttle(waitMillis: Long): Flow<T> = this.let { upstream ->
    flow {
        var lastEmissionTime = 0L
        upstream.collect { value ->
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastEmissionTime >= waitMillis) {
                emit(value)
                lastEmissionTime = currentTime
            }
        }
    }
}
