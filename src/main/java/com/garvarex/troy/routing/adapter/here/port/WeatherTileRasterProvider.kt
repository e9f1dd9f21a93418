/*
 * Adds a semi-transparent weather radar raster layer to a HERE map view. The constructor first
 * builds a RasterDataSource shared by all instances, whose tile requests carry the configured
 * cookie and CSRF header. It then builds a layer bound to that source by name and styled from the
 * embedded JSON. If the tokens are missing, the source stays null, no layer is built, and
 * setLayerEnabled does nothing.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.here.sdk.mapview.JsonStyleFactory
import com.here.sdk.mapview.MapContentType
import com.here.sdk.mapview.MapContext
import com.here.sdk.mapview.MapLayer
import com.here.sdk.mapview.MapLayerBuilder
import com.here.sdk.mapview.MapLayerPriorityBuilder
import com.here.sdk.mapview.MapLayerVisibilityRange
import com.here.sdk.mapview.MapView
import com.here.sdk.mapview.datasource.RasterDataSource
import com.here.sdk.mapview.datasource.RasterDataSourceConfiguration
import com.here.sdk.mapview.datasource.TilingScheme
import com.garvarex.troy.routing.domain.port.ConfigurationManager
import com.garvarex.troy.routing.utils.AndroidLogger

class WeatherTileRasterProvider(mapView: MapView, private val configManager: ConfigurationManager) {

    private val log = AndroidLogger("[TroyRouting][WeatherTileRasterProvider]")

    /**
     * Null when there is no data source or when building the layer threw, so callers must expect
     * no layer.
     */
    var layer : MapLayer? = null

    init {
        log.v("init")
        // The source lives in the companion object, so only the first instance with valid tokens
        // builds it. A failed attempt leaves it null, and the next instance tries again.
        if (source == null) {
            source = registerDataSource(mapView.mapContext)
        }
        layer = createLayer(mapView)
    }

    fun setLayerEnabled(visible: Boolean) {
        layer?.isEnabled = visible
    }

    /**
     * The URL embeds the current time in milliseconds, so the URL for a tile changes each time it
     * is requested.
     */
    private fun tileUrlRequestHandler(x: Int, y: Int, level: Int): String {
        return "https://weather-tiles.example/r/weather/radar/${System.currentTimeMillis()}/zoom/$level/x/$x/y/$y"
    }

    private fun registerDataSource(mapContext: MapContext): RasterDataSource? {
        log.i("Creating weather tile data source.")

        // Fetching latest tokens and making sure they aren't null or empty.
        val tokens = configManager.value.authTokens
        if (tokens == null) {
            log.e("Tokens unavailable. Returning null.")
            return null
        } else if (tokens.cookie.isEmpty() || tokens.csrf.isEmpty()) {
            log.e("An auth token was empty. Returning null.")
            return null
        }

        // The cookie and CSRF headers are fixed here, when the source is built, and are not read
        // again for later requests. Tiles are served for zoom levels 2 through 16 only.
        val onlineProvider = RasterDataSourceConfiguration.Provider(
            ::tileUrlRequestHandler,
            TilingScheme.QUAD_TREE_MERCATOR,
            listOf(2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16),
            true,
            mapOf("Cookie" to tokens.cookie, "x-csrf-token" to tokens.csrf)
        )
        // 128 * 1024 gives a disk cache limit of 131072 bytes.
        val diskCache = RasterDataSourceConfiguration.Cache(
            CACHE_PATH,
            MAX_DISK_SIZE_IN_BYTES
        )

        // SOURCE_NAME must match the name passed to withDataSource in createLayer, since the layer
        // finds its source by that name.
        val dataSourceConfiguration = RasterDataSourceConfiguration(
            SOURCE_NAME,
            onlineProvider,
            diskCache,
            true
        )

        return RasterDataSource(mapContext, dataSourceConfiguration)
    }

    private fun createLayer(mapView: MapView): MapLayer? {
        if (source == null) {
            return null
        }

        // Drawing after the labels layer puts the radar on top of map labels.
        val priority = MapLayerPriorityBuilder().renderedAfterLayer(LayerNames.LABELS).build()
        // The layer stays visible from zoom 0 to 23, but tiles exist only for zoom 2 to 16.
        val range = MapLayerVisibilityRange(0.0, 23.0)

        var layer: MapLayer? = null
        // A failure while building or styling is logged, and the layer stays null.
        try {
            val newLayer = MapLayerBuilder()
                .forMap(mapView.hereMap)
                .withName(LayerNames.RAIN_LAYER)
                .withDataSource(SOURCE_NAME, MapContentType.RASTER_IMAGE)
                .withPriority(priority)
                .withVisibilityRange(range)
                .build()
            // The style targets the layer by name, so the "layer" value in WEATHER_LAYER_STYLE
            // must equal RAIN_LAYER.
            newLayer.setStyle(
                JsonStyleFactory.createFromString(WEATHER_LAYER_STYLE)
            )
            layer = newLayer
        } catch (e: Exception) {
            log.e("Failed to instantiate layer due to: $e")
        }

        return layer
    }

    private object LayerNames {
        const val RAIN_LAYER = "samsaraweatherLayer"
        const val LABELS = "labels"
    }

    companion object {
        private const val SOURCE_NAME = "samsaraweather"
        private const val CACHE_PATH = "cache/raster/samsaraweather"
        private const val MAX_DISK_SIZE_IN_BYTES = 128 * 1024L // 128 KB

        /**
         * Shared by every instance and set only by the first successful registerDataSource call.
         */
        var source: RasterDataSource? = null

        private const val WEATHER_LAYER_STYLE = """
        {
          "styles": [
            {
                "layer": "samsaraweatherLayer",
                "technique": "raster",
                "attr": { "opacity": 0.45 }
            }
          ]
        }
        """

    }
}
