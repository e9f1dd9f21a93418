package com.garvarex.troy.camerainterface

import com.garvarex.troy.camerainterface.Constants.Companion.baseDir
import com.garvarex.troy.camerainterface.Constants.Companion.baseFileDvirPrefix
import com.garvarex.troy.camerainterface.Constants.Companion.baseFileName
import com.garvarex.troy.camerainterface.Constants.Companion.filePrefix
import com.garvarex.troy.camerainterface.Constants.Companion.maxFileSize
import java.io.File
import java.util.Calendar
import java.util.Date
import kotlin.io.deleteRecursively
import kotlin.math.abs

class CameraInterfaceHelpers {
    companion object {
        fun createImageFile(docDirPath: File, requestSource: String): File {
            val dir: File = fileDirPath(docDirPath)
            // mkdir creates only the last folder level, and its result is ignored; when the folder
            // already exists it just returns false.
            dir.mkdir()

            val prefix = if (requestSource == "dvir") "${baseFileDvirPrefix}_$baseFileName" else baseFileName

            // createTempFile puts a unique generated number between prefix and suffix, giving for
            // example DVIR_CameraInterface_<number>.jpg for a dvir request.
            return File.createTempFile(
                "${prefix}_",
                ".jpg",
                dir
            )
        }

        fun fileDirPath(docDirPath: File): File {
            return File(docDirPath.absolutePath + "/$baseDir/")
        }

        @Suppress("SameParameterValue")
        fun deleteRecursive(
            fileOrDirectory: File,
            autoDeleteAfter: Int,
            deleteDvirThirdPartyPhotos: Boolean,
        ) {
            // Children are handled first, so a folder's contents are judged before the folder
            // itself.
            if (fileOrDirectory.isDirectory)
                for (child in fileOrDirectory.listFiles()!!)
                    deleteRecursive(
                        child,
                        autoDeleteAfter,
                        deleteDvirThirdPartyPhotos,
                    )

            val exists = fileOrDirectory.exists()
            // Both 7 and -7 become -7, so the cutoff is seven days before now, and files last
            // modified earlier than that are removed.
            val autoDeleteAfterDays = abs(autoDeleteAfter) * -1    // Make sure we always delete N days before and not after
            val isSamDriverFile = fileOrDirectory.absolutePath.contains(baseFileName)
            val isDvirFile = fileOrDirectory.absolutePath.contains("DVIR")

            // Both tests match anywhere in the absolute path. Paths containing DVIR are pruned
            // only when deleteDvirThirdPartyPhotos is set.
            if ((exists && isSamDriverFile && !isDvirFile) || (deleteDvirThirdPartyPhotos && isSamDriverFile && isDvirFile)) {
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DAY_OF_YEAR, autoDeleteAfterDays)

                if (Date(fileOrDirectory.lastModified()).before(calendar.time))
                    fileOrDirectory.deleteRecursively()
            }
        }

        /**
         * The size in whole kilobytes must be 1 to 10239. For example, 800 bytes gives 0 and
         * fails, and 10485760 bytes gives 10240 and also fails.
         */
        fun isValidFileSize(tempFile: File) = tempFile.length() / 1024 in 1 until maxFileSize

        fun deleteFile(filePath: String): String {
            val filePathRemoveFilePrefix = filePath.removePrefix(filePrefix)
            val file = File(filePathRemoveFilePrefix)

            return if (file.exists()) {
                if (file.delete())
                    "File deleted successfully."
                else
                    "File could not be deleted."
            } else {
                "File does not exist."
            }
        }
    }
}
