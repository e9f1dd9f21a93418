/* Stand-in for the HERE SDK's CertificateSettings (the real SDK is not served here): client
 * certificate settings for network requests. */
package com.here.sdk.core.engine;

public final class CertificateSettings {
    public String certFilePath;
    public String keyFilePath;
    public String certFileBlob;

    public CertificateSettings(String certFilePath, String keyFilePath) {
        this.certFilePath = certFilePath;
        this.keyFilePath = keyFilePath;
    }
}
