/* Stand-in for the HERE SDK's search ResponseDetails (the real SDK is not served here): details of
 * a search response, passed as the callbacks' last argument. */
package com.here.sdk.search;

public final class ResponseDetails {
    public String requestId;
    public String correlationId;

    public ResponseDetails(String requestId, String correlationId) {
        this.requestId = requestId;
        this.correlationId = correlationId;
    }
}
