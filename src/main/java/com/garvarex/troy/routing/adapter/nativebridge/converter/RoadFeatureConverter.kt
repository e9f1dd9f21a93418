/*
 * Maps RoadFeature values to and from upper-case names that match the enum constants, for both
 * bridge directions.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.garvarex.troy.routing.domain.model.RoadFeature
import com.garvarex.troy.routing.utils.Converter

/**
 * The outer type is nullable so that inbound can accept a missing value, but outbound always
 * returns a non-null name.
 */
class RoadFeatureConverter : Converter<RoadFeature, String?> {
    override fun convertOutbound(innerType: RoadFeature): String {
        return when (innerType) {
            RoadFeature.FERRY -> "FERRY"
            RoadFeature.HIGHWAY -> "HIGHWAY"
            RoadFeature.UNPAVED -> "UNPAVED"
            RoadFeature.TOLL -> "TOLL"
            RoadFeature.TUNNEL -> "TUNNEL"
            RoadFeature.U_TURN -> "U_TURN"
            RoadFeature.SEASONAL_CLOSURE -> "SEASONAL_CLOSURE"
            RoadFeature.CAR_SHUTTLE_TRAIN -> "CAR_SHUTTLE_TRAIN"
        }
    }

    override fun convertInbound(outerType: String?): RoadFeature {
        // Input is upper-cased before matching, so tunnel, Tunnel and TUNNEL all give TUNNEL. A
        // null skips uppercase() and falls to the else branch, which throws a Throwable whose
        // message ends in null.
        return when (outerType?.uppercase()) {
            "FERRY" -> RoadFeature.FERRY
            "HIGHWAY" -> RoadFeature.HIGHWAY
            "UNPAVED" -> RoadFeature.UNPAVED
            "TOLL" -> RoadFeature.TOLL
            "TUNNEL" -> RoadFeature.TUNNEL
            "U_TURN" -> RoadFeature.U_TURN
            "SEASONAL_CLOSURE" -> RoadFeature.SEASONAL_CLOSURE
            "CAR_SHUTTLE_TRAIN" -> RoadFeature.CAR_SHUTTLE_TRAIN
            else -> throw Throwable("Unknown RoadFeature: $outerType")
        }
    }
}
