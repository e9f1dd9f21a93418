/*
 * Records locations between start and stop and exports them as GPX text, or null.
 */
package com.garvarex.troy.routing.domain.port

interface LocationRecorder {
    fun start()
    fun stop()
    fun isRecording(): Boolean
    fun exportGPXDocument(): String?
}
