/*
 * Hands out a one-shot unlock callback only when the mutex was free; otherwise returns null.
 * withGuard and launchGuard run a block, directly or in a launched coroutine, only when tryLock
 * returns non-null, then invoke that returned value.
 */
package com.garvarex.troy.routing.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class Guard {
    private val mutex = Mutex()
     fun tryLock(): (() -> Unit)? =
        if (!mutex.isLocked && mutex.tryLock()) {
            {mutex.unlock()}
        } else {
            null
        }
}

/**
 * A helper function to execute code guarded by a Guard object.
 * It ensures that the block of code is executed only if the lock is successfully acquired.
 */
inline fun Guard.withGuard(block: () -> Unit) {
    tryLock()?.apply {
        runCatching { block() }
        invoke()
    }
}

/**
 * A helper function to launch a coroutine guarded by a Guard object.
 */
fun Guard.launchGuard(
    scope: CoroutineScope,
    block: suspend () -> Unit
) {
    tryLock()?.apply {
        scope.launch {
            // runCatching drops any exception from block, so invoke() below always runs, and only
            // after the coroutine's block finishes.
            runCatching { block() }
            invoke()
        }
    }
}
