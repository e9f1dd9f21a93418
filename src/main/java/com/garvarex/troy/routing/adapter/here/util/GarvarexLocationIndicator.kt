/*
 * Builds the HERE map location indicator used by the app. The indicator gets two custom 3D marker
 * models, one for navigation mode and one for pedestrian mode. Both styles get the same
 * translucent blue halo. The model and texture file names are kept as constants next to the
 * factory.
 */
package com.garvarex.troy.routing.adapter.here.util

import com.here.sdk.core.Color
import com.here.sdk.mapview.LocationIndicator
import com.here.sdk.mapview.MapMarker3DModel

class GarvarexLocationIndicator {
    companion object {
        /**
         * Provides the app's LocationIndicator.
         *
         * @return A configured LocationIndicator instance with custom 3D models and halo colors
         */
        fun garvarexIndicator(): LocationIndicator {
            // A new indicator is built on every call, so each caller owns its own instance.
            val indicator = LocationIndicator()

            // Create a custom 3D model for navigation mode
            val navigationModel = MapMarker3DModel(
                NAV_INDICATOR_MODEL,
                NAV_INDICATOR_TEXTURE
            )

            // Create a custom 3D model for pedestrian mode
            val pedestrianModel = MapMarker3DModel(
                PED_INDICATOR_MODEL,
                PED_INDICATOR_TEXTURE
            )

            // Set custom 3D models with different scales
            indicator.setMarker3dModel(navigationModel, 4.0, LocationIndicator.MarkerType.NAVIGATION)
            // The pedestrian model is drawn at scale 3.0, smaller than the navigation model's 4.0.
            indicator.setMarker3dModel(pedestrianModel, 3.0, LocationIndicator.MarkerType.PEDESTRIAN)

            // Set custom halo color for pedestrian and navigation styles
            indicator.setHaloColor(
                LocationIndicator.IndicatorStyle.PEDESTRIAN,
                Color.valueOf(0.0117f, 0.4118f, 0.9176f, 0.3f)
            )
            // The color components are red, green, blue and alpha in the 0 to 1 range. An alpha of
            // 0.3 keeps the halo mostly transparent, and both styles use the same value.
            indicator.setHaloColor(
                LocationIndicator.IndicatorStyle.NAVIGATION,
                Color.valueOf(0.0117f, 0.4118f, 0.9176f, 0.3f)
            )

            return indicator
        }

        /**
         * These names are passed as-is to MapMarker3DModel as the model and texture paths.
         */
        const val NAV_INDICATOR_MODEL = "nav-indicator-model.obj"
        const val NAV_INDICATOR_TEXTURE = "nav-indicator-texture.png"
        const val PED_INDICATOR_MODEL = "ped-indicator-model.obj"
        const val PED_INDICATOR_TEXTURE = "ped-indicator-texture.png"
    }
}
