/* Stand-in for the HERE SDK's NetworkSettings (the real SDK is not served here): certificate and
 * proxy settings used when the engine is created. */
package com.here.sdk.core.engine;

public final class NetworkSettings {
    public CertificateSettings certificates;
    public ProxySettings proxySettings;

    public NetworkSettings() {
    }
}
