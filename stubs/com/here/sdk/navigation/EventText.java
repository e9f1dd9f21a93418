/* Stand-in for the HERE SDK's EventText (the real SDK is not served here): a voice guidance text. */
package com.here.sdk.navigation;

public final class EventText {
    public String text;

    public EventText(String text) {
        this.text = text;
    }
}
