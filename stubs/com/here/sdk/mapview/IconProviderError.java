/* Stand-in for the HERE SDK's IconProviderError (the real SDK is not served here): why an icon
 * could not be made. */
package com.here.sdk.mapview;

public enum IconProviderError {
    INVALID_PROPERTIES,
    INVALID_SIZE,
    CREATION_FAILED
}
