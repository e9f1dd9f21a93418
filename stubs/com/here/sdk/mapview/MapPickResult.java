/* Stand-in for the HERE SDK's map pick result (the real SDK is not served here): the base-map
 * content and the map items found under a picked rectangle. */
package com.here.sdk.mapview;

public final class MapPickResult {
    public PickMapContentResult mapContent;
    public PickMapItemsResult mapItems;

    public MapPickResult(PickMapContentResult mapContent, PickMapItemsResult mapItems) {
        this.mapContent = mapContent;
        this.mapItems = mapItems;
    }
}
