/* Stand-in for the HERE SDK's PickMapContentResult (the real SDK is not served here): base-map
 * places found by a pick. */
package com.here.sdk.mapview;

import com.here.sdk.core.PickedPlace;

import java.util.ArrayList;
import java.util.List;

public final class PickMapContentResult {
    public List<PickedPlace> pickedPlaces;

    public PickMapContentResult(List<PickedPlace> pickedPlaces) {
        this.pickedPlaces = new ArrayList<>(pickedPlaces);
    }
}
