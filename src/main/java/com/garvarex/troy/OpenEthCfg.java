/*
 * Opens system network settings screens from JavaScript, using either a hard-coded custom ethernet
 * settings action or the standard Wi-Fi settings action. Each call builds a new-task Intent and
 * hands it to show, which launches it only when some activity resolves it.
 */
package com.garvarex.troy;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class OpenEthCfg extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;

    public OpenEthCfg(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "OpenEthCfg";
    }

    @ReactMethod
    public void showEthernetSettings() {
        PackageManager pm = reactContext.getPackageManager();
        Intent intent = new Intent("com.samsung.settings.ETHERNET_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        show(pm, intent);
    }

    @ReactMethod
    public void showWifiSettings() {
        PackageManager pm = reactContext.getPackageManager();
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        show(pm, intent);
    }

    /**
     * Fire-and-forget, since no Promise is taken. When nothing resolves the Intent, or the launch
     * throws, the exception is only printed and JavaScript gets no signal.
     */
    private void show(PackageManager pm, Intent intent) {
        try {
            if (intent.resolveActivity(pm) != null) {
                reactContext.startActivity(intent);
            } else {
                throw new Exception("Freescale ethernet failed to open.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
