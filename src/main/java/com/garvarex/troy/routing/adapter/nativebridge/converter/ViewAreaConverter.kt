/*
 * Converts a React Native map into a ViewArea, using its "type" entry to pick a full-screen area
 * or a rectangle. The rectangle's two corners go through a reused AnchorConverter.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.ViewArea
import com.garvarex.troy.routing.utils.Converter

class ViewAreaConverter : Converter<ViewArea, ReadableMap> {

    private val anchorConverter = AnchorConverter()

    /**
     * A missing or unrecognised type reaches the else branch. That branch throws a plain
     * Throwable, which a `catch (e: Exception)` block won't catch.
     */
    override fun convertInbound(outerType: ReadableMap): ViewArea {
        return when (outerType.getString(TYPE_KEY)) {
            ENTIRE_SCREEN_TYPE -> ViewArea.EntireScreen
            // Both corner maps must be present, or `!!` throws. For example, a map without
            // "bottomRight" fails here.
            RECTANGLE_TYPE -> ViewArea.Rectangle(
                topLeft = anchorConverter.convertInbound(outerType.getMap(TOP_LEFT_VERTEX_KEY)!!),
                bottomRight = anchorConverter.convertInbound(outerType.getMap(BOTTOM_RIGHT_VERTEX_KEY)!!),
            )
            else -> throw Throwable("Unknown area type: ${outerType.getString(TYPE_KEY)}")
        }
    }

    companion object {
        const val TYPE_KEY = "type"
        const val ENTIRE_SCREEN_TYPE = "entireScreen"
        const val RECTANGLE_TYPE = "rectangle"
        const val TOP_LEFT_VERTEX_KEY = "topLeft"
        const val BOTTOM_RIGHT_VERTEX_KEY = "bottomRight"

    }
}
