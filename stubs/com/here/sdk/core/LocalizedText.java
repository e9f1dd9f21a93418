/* Stand-in for the HERE SDK's LocalizedText (the real SDK is not served here): a text with the
 * locale it is written in. */
package com.here.sdk.core;

import java.util.Locale;

public final class LocalizedText {
    public String text;
    public Locale locale;

    public LocalizedText(String text, Locale locale) {
        this.text = text;
        this.locale = locale;
    }
}
