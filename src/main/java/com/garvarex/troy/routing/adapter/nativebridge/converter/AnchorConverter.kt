/*
 * Reads an Anchor from a bridge map's numeric x and y keys; this class defines only the inbound
 * direction, so it never writes anchors back.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.Anchor
import com.garvarex.troy.routing.utils.Converter

class AnchorConverter : Converter<Anchor, ReadableMap> {
    override fun convertInbound(outerType: ReadableMap): Anchor {
        val x = outerType.getDouble(X_KEY)
        val y = outerType.getDouble(Y_KEY)
        return Anchor(x, y)
    }

    companion object {
        const val X_KEY = "x"
        const val Y_KEY = "y"
    }
}
