/*
 * Contract for views that display a road shield described by a RoadShieldInfo.
 */
package com.garvarex.troy.routing.domain.module

import com.garvarex.troy.routing.domain.model.RoadShieldInfo

/**
 * Interface for [android.view.View]s capable of presenting shield icons.
 */
interface ShieldIconView {
    fun setShield(shieldInfo: RoadShieldInfo)
}
