/* Stand-in for the HERE SDK's IconProviderAssetType (the real SDK is not served here): whether an
 * icon is styled like the map or like UI. */
package com.here.sdk.mapview;

public enum IconProviderAssetType {
    MAP,
    UI
}
