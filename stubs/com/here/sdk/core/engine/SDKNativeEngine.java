/* Stand-in for the HERE SDK's SDKNativeEngine (the real SDK is not served here): holds the shared
 * engine instance, its options, offline mode and proxy settings, and counts the requests the other
 * stand-in engines record through recordUsage. */
package com.here.sdk.core.engine;

import android.content.Context;

import com.here.sdk.core.errors.InstantiationErrorException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SDKNativeEngine {
    private static SDKNativeEngine sharedInstance;

    private final Context context;
    private final SDKOptions options;
    private ProxySettings proxySettings;
    private boolean offlineMode;
    private boolean usageStatsEnabled = true;
    private boolean disposed;
    /** feature -> method call -> {requests, sent bytes, received bytes} */
    private final Map<UsageStats.SDKFeature, Map<String, long[]>> usage =
            new EnumMap<>(UsageStats.SDKFeature.class);

    public SDKNativeEngine(Context context, SDKOptions options) throws InstantiationErrorException {
        if (options == null || options.authenticationMode == null) {
            throw new InstantiationErrorException("SDKOptions with an authentication mode are required");
        }
        AuthenticationMode auth = options.authenticationMode;
        if (isBlank(auth.accessKeyId) || isBlank(auth.accessKeySecret)) {
            throw new InstantiationErrorException("Access key id and secret must not be empty");
        }
        this.context = context;
        this.options = options;
        this.proxySettings = options.networkSettings != null ? options.networkSettings.proxySettings : null;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static synchronized void makeSharedInstance(Context context, SDKOptions options)
            throws InstantiationErrorException {
        SDKNativeEngine engine = new SDKNativeEngine(context, options);
        if (sharedInstance != null) {
            sharedInstance.dispose();
        }
        sharedInstance = engine;
    }

    public static synchronized SDKNativeEngine getSharedInstance() {
        return sharedInstance;
    }

    /**
     * Counts one request of a feature on the shared engine (ignored when there is none or usage
     * statistics are off). The feature is a {@link UsageStats.SDKFeature} name, case-insensitive;
     * unknown names count as OTHER. Called by the stand-in engines (routing, search, ...).
     */
    public static void recordUsage(String feature, String methodCall, long sentBytes, long receivedBytes) {
        SDKNativeEngine engine = getSharedInstance();
        if (engine != null) {
            engine.record(parseFeature(feature), methodCall, sentBytes, receivedBytes);
        }
    }

    private static UsageStats.SDKFeature parseFeature(String feature) {
        if (feature == null) return UsageStats.SDKFeature.OTHER;
        try {
            return UsageStats.SDKFeature.valueOf(feature.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return UsageStats.SDKFeature.OTHER;
        }
    }

    private synchronized void record(UsageStats.SDKFeature feature, String methodCall, long sent, long received) {
        if (!usageStatsEnabled || disposed) return;
        long[] counters = usage.computeIfAbsent(feature, f -> new LinkedHashMap<>())
                .computeIfAbsent(methodCall == null ? "unknown" : methodCall, m -> new long[3]);
        counters[0] += 1;
        counters[1] += Math.max(0, sent);
        counters[2] += Math.max(0, received);
    }

    public synchronized void enableUsageStats(boolean enabled) {
        this.usageStatsEnabled = enabled;
    }

    public synchronized List<UsageStats> getSdkUsageStats() {
        List<UsageStats> result = new ArrayList<>();
        for (Map.Entry<UsageStats.SDKFeature, Map<String, long[]>> e : usage.entrySet()) {
            List<UsageStats.NetworkStats> stats = new ArrayList<>();
            for (Map.Entry<String, long[]> m : e.getValue().entrySet()) {
                long[] c = m.getValue();
                stats.add(new UsageStats.NetworkStats(m.getKey(), c[0], c[1], c[2]));
            }
            result.add(new UsageStats(e.getKey(), stats));
        }
        return result;
    }

    public synchronized void clearUsageStatsCache() {
        usage.clear();
    }

    /**
     * Clears the same in-memory counters as clearUsageStatsCache, since this stub keeps no stored
     * statistics, unlike the HERE SDK, whose persistent usage statistics outlive the engine
     * instance.
     */
    public synchronized void clearPersistentUsageStats() {
        usage.clear();
    }

    /**
     * Only the flag is stored; nothing in this stub stops requests, whereas in the HERE SDK
     * offline mode keeps the engines from going to the network.
     */
    public synchronized void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public synchronized boolean isOfflineMode() {
        return offlineMode;
    }

    public synchronized ProxySettings getProxySettings() {
        return proxySettings;
    }

    public synchronized void setProxySettings(ProxySettings proxySettings) {
        this.proxySettings = proxySettings;
    }

    public void dispose() {
        synchronized (SDKNativeEngine.class) {
            if (sharedInstance == this) {
                sharedInstance = null;
            }
        }
        synchronized (this) {
            disposed = true;
            usage.clear();
        }
    }
}
