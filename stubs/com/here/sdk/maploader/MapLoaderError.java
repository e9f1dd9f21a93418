/* Stand-in for the HERE SDK's MapLoaderError (the real SDK is not served here): why a map data
 * operation failed. */
package com.here.sdk.maploader;

public enum MapLoaderError {
    INTERNAL_ERROR,
    OPERATION_CANCELLED
}
