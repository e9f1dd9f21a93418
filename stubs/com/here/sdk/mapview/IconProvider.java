/* Stand-in for the HERE SDK's IconProvider (the real SDK is not served here): makes road shield
 * icons. The stand-in renders a plain shield (rounded box with the shield text) into a Bitmap of
 * the requested size and calls back at once on the calling thread. */
package com.here.sdk.mapview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public final class IconProvider {
    public interface IconCallback {
        void onCreateIconReply(Bitmap icon, String description, IconProviderError error);
    }

    private static final long MAX_ICON_PIXELS = 1024;

    private final MapContext mapContext;

    public IconProvider(MapContext mapContext) {
        this.mapContext = mapContext;
    }

    /**
     * The assetType argument and the mapContext field go unused, and mapScheme only chooses
     * between two fill colours; the HERE SDK draws shield artwork that fits the route type and
     * region.
     */
    public void createRoadShieldIcon(RoadShieldIconProperties properties, MapScheme mapScheme,
                                     IconProviderAssetType assetType, long widthInPixels, long heightInPixels,
                                     IconCallback callback) {
        if (properties == null || properties.routeType == null) {
            callback.onCreateIconReply(null, null, IconProviderError.INVALID_PROPERTIES);
            return;
        }
        if (widthInPixels <= 0 || heightInPixels <= 0 || widthInPixels > MAX_ICON_PIXELS || heightInPixels > MAX_ICON_PIXELS) {
            callback.onCreateIconReply(null, null, IconProviderError.INVALID_SIZE);
            return;
        }
        String text = properties.shieldText != null && !properties.shieldText.isEmpty()
                ? properties.shieldText : properties.routeNumberName;
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap((int) widthInPixels, (int) heightInPixels, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            boolean night = mapScheme == MapScheme.NORMAL_NIGHT || mapScheme == MapScheme.HYBRID_NIGHT;
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setColor(night ? 0xFF1E3A5F : 0xFF2B5FA8);
            float r = Math.min(widthInPixels, heightInPixels) / 6f;
            canvas.drawRoundRect(new RectF(0, 0, widthInPixels, heightInPixels), r, r, fill);
            if (text != null) {
                Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
                label.setColor(0xFFFFFFFF);
                label.setTextAlign(Paint.Align.CENTER);
                label.setTextSize(heightInPixels / 2f);
                canvas.drawText(text, widthInPixels / 2f, heightInPixels * 0.68f, label);
            }
        } catch (RuntimeException | LinkageError e) {
            callback.onCreateIconReply(null, null, IconProviderError.CREATION_FAILED);
            return;
        }
        String description = properties.routeType.name() + " " + text + " (" + properties.countryCode
                + (properties.stateCode == null || properties.stateCode.isEmpty() ? "" : "-" + properties.stateCode) + ")";
        callback.onCreateIconReply(bitmap, description, null);
    }
}
