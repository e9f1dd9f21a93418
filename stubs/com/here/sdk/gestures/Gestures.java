/* Stand-in for the HERE SDK's Gestures (the real SDK is not served here): the gesture listeners of
 * a map view. The stand-in view recognises no touch input itself. */
package com.here.sdk.gestures;

public final class Gestures {
    private TapListener tapListener;
    private PanListener panListener;
    private PinchRotateListener pinchRotateListener;

    public Gestures() {
    }

    public TapListener getTapListener() {
        return tapListener;
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public PanListener getPanListener() {
        return panListener;
    }

    public void setPanListener(PanListener panListener) {
        this.panListener = panListener;
    }

    public PinchRotateListener getPinchRotateListener() {
        return pinchRotateListener;
    }

    public void setPinchRotateListener(PinchRotateListener pinchRotateListener) {
        this.pinchRotateListener = pinchRotateListener;
    }
}
