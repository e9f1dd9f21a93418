/*
 * Shows a square road-shield icon that the HERE SDK IconProvider renders for the most recent
 * RoadShieldInfo. Both setShield (on new info) and onMeasure (on a new size) call refreshShield.
 * refreshShield converts the info to shield properties and requests a bitmap only once a positive
 * size is known. The asynchronous callback stores the bitmap and invalidates the view, and onDraw
 * then draws it centred.
 */
package com.garvarex.troy.routing.adapter.here.module

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

import com.here.sdk.mapview.IconProvider
import com.here.sdk.mapview.IconProviderAssetType
import com.here.sdk.mapview.MapContext
import com.here.sdk.mapview.MapScheme
import com.garvarex.troy.routing.adapter.here.converter.RoadShieldInfoConverter
import com.garvarex.troy.routing.adapter.nativebridge.module.ViewProvider
import com.garvarex.troy.routing.domain.model.RoadShieldInfo
import com.garvarex.troy.routing.domain.module.ShieldIconView
import com.garvarex.troy.routing.utils.AndroidLogger

import kotlin.math.min

class HEREShieldIconView(context: Context, mapContext: MapContext) : View(context),
    ShieldIconView, ViewProvider {

    private val log = AndroidLogger("[TroyRouting][HEREShieldIconView]").apply { v("init") }

    /**
     * Null until the first successful render, so onDraw draws nothing before then.
     */
    private var bitmap: Bitmap? = null

    /**
     * Side length from the last measure pass. It stays 0 until onMeasure runs, which blocks icon
     * requests.
     */
    private var dim = 0

    private val paint = Paint()

    private val iconProvider: IconProvider

    private var currentInfo: RoadShieldInfo? = null

    private val infoConverter: RoadShieldInfoConverter

    init {
        infoConverter = RoadShieldInfoConverter()
        iconProvider = IconProvider(mapContext)
    }

    /**
     * Does nothing when there is no info, when conversion fails (getOrNull gives null), or when
     * the size is still 0. A shield set before layout is rendered on the later onMeasure call.
     */
    private fun refreshShield() {
        currentInfo?.let { info ->
            infoConverter.resultOutbound(info).getOrNull()?.let { properties ->
                if (dim > 0) {
                    iconProvider.createRoadShieldIcon(
                        properties,
                        MapScheme.NORMAL_DAY,
                        IconProviderAssetType.MAP,
                        dim.toLong(),
                        dim.toLong()
                    ) { shieldBit, _, error ->
                        if (error == null) {
                            bitmap = shieldBit
                            invalidate()
                        } else {
                            log.e("Error making bitmap $error")
                        }
                    }
                }
            }
        }
    }

    override fun setShield(shieldInfo: RoadShieldInfo) {
        // Runs on every call, even when the info is unchanged.
        setBackgroundColor(Color.TRANSPARENT)
        // The equality check skips re-requesting an icon for identical info.
        if (shieldInfo != currentInfo) {
            currentInfo = shieldInfo
            refreshShield()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        log.v("onMeasure")
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Takes the smaller side so the view stays square. For example, spec sizes of 120 by 80
        // give dim 80 and a measured size of 80 by 80. The spec mode is ignored, so an unspecified
        // spec of size 0 gives 0.
        dim = min(width, height)
        setMeasuredDimension(dim, dim)
        // Requests a fresh icon at the new size on every measure pass, even when dim has not
        // changed.
        refreshShield()
    }

    override fun getView(context: Context): View = this

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Centres the bitmap. For example, an 80-pixel view and a 64-pixel bitmap draw at offset
        // (8, 8).
        bitmap?.let { bit ->
            canvas.drawBitmap(
                bit,
                (width - bit.width) / 2.0f,
                (height - bit.height) / 2.0f,
                paint
            )
        }
    }
}
