/*
 * Reads a SimulatedTrackData from a bridge map that holds a track string, a speed factor and a
 * start-immediately flag. All three keys are checked before any value is read, so a missing key
 * fails with an IllegalArgumentException that names it.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.SimulatedTrackData
import com.garvarex.troy.routing.utils.Converter

class SimulatedTrackDataConverter : Converter<SimulatedTrackData, ReadableMap> {
  override fun convertInbound(outerType: ReadableMap): SimulatedTrackData {
    if (!outerType.hasKey(TRACK_STRING_KEY)) {
      throw IllegalArgumentException("Missing $TRACK_STRING_KEY key")
    }
    if (!outerType.hasKey(SPEED_FACTOR_KEY)) {
      throw IllegalArgumentException("Missing $SPEED_FACTOR_KEY key")
    }
    if (!outerType.hasKey(START_IMMEDIATELY_KEY)) {
      throw IllegalArgumentException("Missing $START_IMMEDIATELY_KEY key")
    }
    // Values are passed by position in track, speed factor, start order, and a track key that is
    // present but null fails at the non-null assertion.
    return SimulatedTrackData(
      outerType.getString(TRACK_STRING_KEY)!!,
      outerType.getDouble(SPEED_FACTOR_KEY),
      outerType.getBoolean(START_IMMEDIATELY_KEY),
    )
  }

  companion object {
    private const val TRACK_STRING_KEY = "trackString"
    private const val SPEED_FACTOR_KEY = "speedFactor"
    private const val START_IMMEDIATELY_KEY = "startImmediately"
  }
}
