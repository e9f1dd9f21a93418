/* Stand-in for the HERE SDK's GPXOptions (the real SDK is not served here): options for reading a GPX
 * document; the callers only use the defaults. */
package com.here.sdk.navigation;

public final class GPXOptions {
    public GPXOptions() {
    }
}
