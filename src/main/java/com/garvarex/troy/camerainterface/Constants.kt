/*
 * Shared names and limits: the photo folder, file name prefixes, the size cap in kilobytes, and
 * the URI scheme.
 */
package com.garvarex.troy.camerainterface

class Constants {
    companion object {
        const val baseDir = "SamDriver_ExternalCamera"
        const val baseFileName = "CameraInterface"
        const val baseFileDvirPrefix = "DVIR"
        const val maxFileSize = 10240
        const val filePrefix = "file://"
    }
}
