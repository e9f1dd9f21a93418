/* Stand-in for the HERE SDK's layer Style (the real SDK is not served here): a parsed JSON style. */
package com.here.sdk.mapview;

import org.json.JSONObject;

public final class Style {
    final JSONObject json;

    Style(JSONObject json) {
        this.json = json;
    }
}
