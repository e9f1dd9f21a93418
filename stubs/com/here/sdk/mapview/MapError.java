/* Stand-in for the HERE SDK's MapError (the real SDK is not served here): why a scene failed to
 * load. */
package com.here.sdk.mapview;

public enum MapError {
    SCENE_FILE_NOT_FOUND,
    INVALID_SCENE,
    UNKNOWN
}
