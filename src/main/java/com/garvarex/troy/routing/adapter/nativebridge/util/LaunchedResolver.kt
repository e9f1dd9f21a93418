/*
 * Bridges coroutines to React Native promises. settle launches block in the receiver scope and
 * passes its value, or the exception it threw, wrapped in a Result to settlePromise.
 */
package com.garvarex.troy.routing.adapter.nativebridge.util

import com.facebook.react.bridge.Promise
import com.garvarex.troy.routing.utils.settlePromise
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Calls block() in a coroutine, and when complete, resolves the input promise's result in its results channel.
 *
 * @param promise The promise to be resolved.
 * @param block The suspendable function to resolve the promise.
 * **/
@Suppress("UnusedReceiverParameter")
internal fun <T> CoroutineScope.settle(
    promise: Promise,
    block: suspend () -> T,
): Job = launch {
    runCatching {
        block()
    }.settlePromise(promise)
}
