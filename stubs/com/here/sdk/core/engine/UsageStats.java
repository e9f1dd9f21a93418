/* Stand-in for the HERE SDK's UsageStats (the real SDK is not served here): request counters of
 * one SDK feature, one NetworkStats entry per method call name. */
package com.here.sdk.core.engine;

import java.util.ArrayList;
import java.util.List;

public final class UsageStats {
    public enum SDKFeature {
        ROUTING,
        SEARCH,
        NAVIGATION,
        TRAFFIC,
        DYNAMIC_ROUTING,
        MAP_VIEW,
        MAP_DATA,
        PREFETCH,
        OTHER
    }

    public static final class NetworkStats {
        public String methodCall;
        public long requestCounter;
        public long sentBytes;
        public long receivedBytes;

        public NetworkStats(String methodCall, long requestCounter, long sentBytes, long receivedBytes) {
            this.methodCall = methodCall;
            this.requestCounter = requestCounter;
            this.sentBytes = sentBytes;
            this.receivedBytes = receivedBytes;
        }
    }

    public SDKFeature feature;
    public List<NetworkStats> networkStats;

    public UsageStats(SDKFeature feature, List<NetworkStats> networkStats) {
        this.feature = feature;
        this.networkStats = new ArrayList<>(networkStats);
    }
}
