/*
 * Writes tagged log lines through android.util.Log; every method returns Unit so a call can end an
 * expression body.
 */
package com.garvarex.troy.routing.utils

import android.util.Log

class AndroidLogger(private val tag: String) {
    fun v(message: String) {
        Log.v(tag, message)
    }

    fun d(message: String) {
        Log.d(tag, message)
    }

    fun i(message: String) {
        Log.i(tag, message)
    }

    fun w(message: String) {
        Log.w(tag, message)
    }

    fun e(message: String) {
        Log.e(tag, message)
    }
}
