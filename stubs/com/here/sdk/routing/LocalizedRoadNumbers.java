/* Stand-in for the HERE SDK's LocalizedRoadNumbers (the real SDK is not served here): the road numbers
 * of a road in several locales; the default value is the en-US one if present, else the first. */
package com.here.sdk.routing;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocalizedRoadNumbers {
    public List<LocalizedRoadNumber> items = new ArrayList<>();

    public LocalizedRoadNumbers() {
    }

    public LocalizedRoadNumbers(List<LocalizedRoadNumber> items) {
        this.items = items;
    }

    /** The en-US number text, else the first one; null when there is none. */
    public String getDefaultValue() {
        for (LocalizedRoadNumber item : items) {
            if (item.localizedNumber != null && Locale.US.equals(item.localizedNumber.locale)) {
                return item.localizedNumber.text;
            }
        }
        return items.isEmpty() || items.get(0).localizedNumber == null ? null : items.get(0).localizedNumber.text;
    }
}
