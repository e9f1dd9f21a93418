/* Stand-in for the HERE SDK's SDKOptions (the real SDK is not served here): the settings an
 * engine is created with. */
package com.here.sdk.core.engine;

public final class SDKOptions {
    public AuthenticationMode authenticationMode;
    public NetworkSettings networkSettings = new NetworkSettings();
    public boolean lowMemoryMode;
    public String cachePath = "";

    public SDKOptions(AuthenticationMode authenticationMode) {
        this.authenticationMode = authenticationMode;
    }
}
