/* Stand-in for the HERE SDK's Easing (the real SDK is not served here): wraps an easing function. */
package com.here.sdk.animation;

public final class Easing {
    public final EasingFunction function;

    public Easing(EasingFunction function) {
        this.function = function;
    }
}
