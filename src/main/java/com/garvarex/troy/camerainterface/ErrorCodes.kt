/*
 * Holds a custom activity result code that onResult checks.
 */
package com.garvarex.troy.camerainterface

class ErrorCodes {
    companion object {
        // Result code reported when no external camera was found
        const val CameraNotFound = 963
    }
}
