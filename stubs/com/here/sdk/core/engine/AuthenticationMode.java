/* Stand-in for the HERE SDK's AuthenticationMode (the real SDK is not served here): the
 * credentials the engine is created with. */
package com.here.sdk.core.engine;

public final class AuthenticationMode {
    public final String accessKeyId;
    public final String accessKeySecret;

    private AuthenticationMode(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    public static AuthenticationMode withKeySecret(String accessKeyId, String accessKeySecret) {
        return new AuthenticationMode(accessKeyId, accessKeySecret);
    }
}
