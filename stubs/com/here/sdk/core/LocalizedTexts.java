/* Stand-in for the HERE SDK's LocalizedTexts (the real SDK is not served here): the same text in
 * several locales; the default value is the en-US text if present, else the first one. */
package com.here.sdk.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocalizedTexts {
    public List<LocalizedText> items;

    public LocalizedTexts() {
        this.items = new ArrayList<>();
    }

    public LocalizedTexts(List<LocalizedText> items) {
        this.items = new ArrayList<>(items);
    }

    public String getDefaultValue() {
        for (LocalizedText t : items) {
            if (Locale.US.equals(t.locale)) return t.text;
        }
        return items.isEmpty() ? null : items.get(0).text;
    }
}
