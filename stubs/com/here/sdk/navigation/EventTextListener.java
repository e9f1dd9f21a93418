/* Stand-in for the HERE SDK's EventTextListener (the real SDK is not served here): receives the voice guidance texts. */
package com.here.sdk.navigation;

public interface EventTextListener {
    void onEventTextUpdated(EventText eventText);
}
