/*
 * Hands out a one-shot unlock callback only when the mutex was free; otherwise returns null.
 */
package com.garvarex.troy.routing.utils

import kotlinx.coroutines.sync.Mutex

class Guard {
    private val locked = Mutex()
     fun tryLock(): (() -> Unit)? =
        if (!locked.isLocked && locked.tryLock()) {
            {locked.unlock()}
        } else {
            null
        }
}
