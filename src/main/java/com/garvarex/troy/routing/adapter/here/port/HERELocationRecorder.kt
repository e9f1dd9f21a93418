/*
 * Records location fixes from the location port into a HERE GPX track and can export that track as
 * GPX text. start cancels any earlier subscription, makes a fresh writer and collects the location
 * flow in this object's own scope. stop cancels only the collection, so the writer and its track
 * stay readable until the next start. The export writes the track to a temporary file, reads it
 * back as a string and deletes the file.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.here.sdk.navigation.GPXDocument
import com.here.sdk.navigation.GPXTrackWriter
import com.garvarex.troy.routing.domain.port.LocationProvider
import com.garvarex.troy.routing.domain.port.LocationRecorder
import com.garvarex.troy.routing.utils.AndroidLogger
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Implementation of [LocationRecorder] that uses Here's [GPXTrackWriter] to record the location
 *
 */
internal class HERELocationRecorder(
    private val locationProvider: LocationProvider,
    parent: CoroutineContext,
) : LocationRecorder, CoroutineScope {
    private val log = AndroidLogger("[TroyRouting][HERELocationRecorder]")

    private var gpxTrackWriter: GPXTrackWriter? = null
    private var locationSubscription: Job? = null
    private var isFirstLocation: Boolean = true
    /**
     * After stop this is false, because the subscription is null, although the writer remains.
     */
    override fun isRecording(): Boolean = gpxTrackWriter != null && locationSubscription != null

    /**
     * A child Job of the parent context. Cancelling the parent also ends collection.
     */
    override val coroutineContext: CoroutineContext = parent + Job(parent[Job])

    init {
        log.v("init")
    }
    
    override fun start() {
        stop()
        // A new writer discards the previous track, so export anything needed before restarting.
        gpxTrackWriter = GPXTrackWriter()
        isFirstLocation = true
        locationSubscription = locationProvider.locations.onEach { location ->
            location?.let {
                // Elvis binds tighter than the comparison, so a missing speed counts as 0.0, which
                // means not moving.
                val isMoving = location.speedInMetersPerSecond?.toDouble() ?: 0.0 > 0.0
                // Stationary fixes are dropped until the first fix with positive speed. For
                // example, speeds 0, 0, 3, 0 record only the last two fixes.
                if(!isFirstLocation || isMoving) {
                    gpxTrackWriter?.onLocationUpdated(it)
                    isFirstLocation = false
                }
            }
        }.launchIn(this)
        
        log.v("Location recording started with GPXTrackWriter")
    }
    
    /**
     * The writer is kept, so exportGPXDocument still returns the stopped track.
     */
    override fun stop() {
        locationSubscription?.cancel()
        locationSubscription = null
        log.v("Location recording stopped")
    }

    override fun exportGPXDocument(): String? {
        // Returns null only before the first start. After that a writer always exists.
        val writer = gpxTrackWriter ?: run {
            log.v("No active gpxTrackWriter, export failed")
            return null
        }

        return try {
            val tempFile = File.createTempFile("track", ".gpx")

            // The save result decides between null and the file contents. An exception from file
            // creation or reading also yields null.
            val success = GPXDocument(listOf(writer.track)).save(tempFile.absolutePath)

            if (!success) {
                log.v("Failed to save GPXDocument, export failed")
                tempFile.delete()
                null
            } else {
                val gpxContent = tempFile.readText()

                tempFile.delete()
                gpxContent
            }
        } catch (e: Exception) {
            log.e("Failed to export GPX: ${e.message}")
            null
        }
    }
}
