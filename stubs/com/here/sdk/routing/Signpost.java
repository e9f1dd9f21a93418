/* Stand-in for the HERE SDK's Signpost (the real SDK is not served here): the labels on a sign at a
 * maneuver, each a text, a road number or both. */
package com.here.sdk.routing;

import com.here.sdk.core.LocalizedText;
import java.util.ArrayList;
import java.util.List;

public final class Signpost {
    public List<Label> labels = new ArrayList<>();

    public static final class Label {
        public LocalizedText localizedText;
        public LocalizedRoadNumber localizedRoadNumber;

        public Label(LocalizedText localizedText, LocalizedRoadNumber localizedRoadNumber) {
            this.localizedText = localizedText;
            this.localizedRoadNumber = localizedRoadNumber;
        }
    }
}
