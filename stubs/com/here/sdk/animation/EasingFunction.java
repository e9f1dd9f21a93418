/* Stand-in for the HERE SDK's EasingFunction (the real SDK is not served here): how an animation
 * progresses over its duration. */
package com.here.sdk.animation;

public enum EasingFunction {
    LINEAR
}
