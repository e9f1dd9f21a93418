/*
 * Converts road shield data both ways between RoadShieldInfo and HERE RoadShieldIconProperties.
 * The route type is carried as the RouteType constant name, and the other fields are copied as
 * they are.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.here.sdk.core.RouteType
import com.here.sdk.mapview.RoadShieldIconProperties
import com.garvarex.troy.routing.domain.model.RoadShieldInfo
import com.garvarex.troy.routing.utils.Converter

internal class RoadShieldInfoConverter : Converter<RoadShieldInfo, RoadShieldIconProperties> {
    override fun convertOutbound(innerType: RoadShieldInfo): RoadShieldIconProperties {
        return RoadShieldIconProperties(
            RouteType.valueOf(innerType.routeType),
            innerType.countryCode,
            innerType.stateCode,
            innerType.routeNumberName,
            innerType.shieldText,
        )
    }

    override fun convertInbound(outerType: RoadShieldIconProperties): RoadShieldInfo {
        return RoadShieldInfo(
            routeType = outerType.routeType.name,
            countryCode = outerType.countryCode,
            stateCode = outerType.stateCode,
            routeNumberName = outerType.routeNumberName,
            shieldText = outerType.shieldText,
        )
    }
}
