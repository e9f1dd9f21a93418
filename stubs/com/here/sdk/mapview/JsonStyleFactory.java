/* Stand-in for the HERE SDK's JsonStyleFactory (the real SDK is not served here): parses a layer
 * style from JSON text, which must be an object with a "styles" array. */
package com.here.sdk.mapview;

import com.here.sdk.core.errors.InstantiationErrorException;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonStyleFactory {
    private JsonStyleFactory() {
    }

    public static Style createFromString(String json) throws InstantiationErrorException {
        try {
            JSONObject object = new JSONObject(json);
            object.getJSONArray("styles");
            return new Style(object);
        } catch (JSONException | NullPointerException e) {
            throw new InstantiationErrorException("Invalid style: " + e.getMessage());
        }
    }
}
