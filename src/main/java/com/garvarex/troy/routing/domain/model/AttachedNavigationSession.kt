package com.garvarex.troy.routing.domain.model

import com.here.sdk.mapview.MapView

/**
 * Holds the callbacks of an attached navigation session.
 *
 * @param start Function to start navigation with a given MapView.
 * @param stop Function to stop navigation.
 * @param startTrack Function to start tracking location.
 * @param stopTrack Function to stop tracking location.
 */
data class AttachedNavigationSession(
    val start: (MapView) -> Unit,
    val stop: () -> Unit,
    val startTrack: () -> Unit,
    val stopTrack: () -> Unit,
)
