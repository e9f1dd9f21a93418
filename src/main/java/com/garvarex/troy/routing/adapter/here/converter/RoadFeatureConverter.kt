/*
 * Translates each domain road feature to its HERE RoadFeatures constant. Some names differ, such
 * as HIGHWAY to CONTROLLED_ACCESS_HIGHWAY and UNPAVED to DIRT_ROAD. The when has no else, so a new
 * domain feature must be mapped here before the code compiles.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.here.sdk.routing.RoadFeatures
import com.garvarex.troy.routing.domain.model.RoadFeature
import com.garvarex.troy.routing.utils.Converter

internal class RoadFeatureConverter : Converter<RoadFeature, RoadFeatures> {

    override fun convertOutbound(innerType: RoadFeature): RoadFeatures {
        return when (innerType) {
            RoadFeature.FERRY -> RoadFeatures.FERRY
            RoadFeature.HIGHWAY -> RoadFeatures.CONTROLLED_ACCESS_HIGHWAY
            RoadFeature.UNPAVED -> RoadFeatures.DIRT_ROAD
            RoadFeature.TOLL -> RoadFeatures.TOLL_ROAD
            RoadFeature.TUNNEL -> RoadFeatures.TUNNEL
            RoadFeature.U_TURN -> RoadFeatures.U_TURNS
            RoadFeature.SEASONAL_CLOSURE -> RoadFeatures.SEASONAL_CLOSURE
            RoadFeature.CAR_SHUTTLE_TRAIN -> RoadFeatures.CAR_SHUTTLE_TRAIN
        }
    }
}
