/*
 * Turns SpeedInfo into a bridge map whose two speed entries, both in meters per second, are
 * written only when they are set.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.SpeedInfo
import com.garvarex.troy.routing.utils.Converter

internal class SpeedInfoConverter : Converter<SpeedInfo, ReadableMap> {

  override fun convertOutbound(innerType: SpeedInfo): ReadableMap {
    val map = Arguments.createMap()
    // A null value leaves its key out rather than storing null, so a SpeedInfo with neither speed
    // yields an empty map.
    innerType.currentSpeedMetersPerSecond?.let {
      map.putDouble(CURRENT_SPEED_KEY, it)
    }
    innerType.effectiveSpeedLimitMetersPerSecond?.let {
      map.putDouble(EFFECTIVE_SPEED_LIMIT, it)
    }
    return map
  }

  companion object {
    const val CURRENT_SPEED_KEY = "currentSpeed"
    const val EFFECTIVE_SPEED_LIMIT = "effectiveSpeedLimit"
  }
}
