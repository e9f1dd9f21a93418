/*
 * Settles a React Native Promise from a Result: Unit success resolves with null, any other value
 * is resolved unchanged, and failures are logged then rejected.
 */
package com.garvarex.troy.routing.utils

import com.facebook.react.bridge.Promise

/**
 * Resolves a Kotlin Result object into a React Native promise.
 * It handles both success and failure cases.
 */
fun <T> Result<T>.settlePromise(promise: Promise) {
    onSuccess {
        when (it) {
            is Unit -> promise.resolve(null)
            // The value is passed to resolve() as-is: it may be a WritableMap,
            // but it cannot be narrowed to WritableMap because it could be other
            // types (e.g. boolean, array, etc.) at runtime.
            else -> promise.resolve(it)
        }
    }
    onFailure {
        // The receiver here is the Result, so the tag reads [TroyRouting][Result], and each
        // failure builds a fresh logger.
        logger().e("Promise resolution failed due to: $it")
        promise.reject(it)
    }
}
