/* Stand-in for the dev-tools app's data-sharing service (com.garvarex.devtools/.DataSharingService,
 * another program on the device, not served here): the binder behind IDataSharingService. init
 * registers a package, set stores a key's value for a package; each answers its callback with null,
 * or with an error string when the Bundle lacks a field it needs. The host binds it for the app's
 * bindService (DeviceAppInputs.install); `!devtools` prints what it holds. */
package com.garvarex.devtools;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataSharingService extends IDataSharingService.Stub {
    /** Values by package name, then key; a package appears once it has called init. */
    private final Map<String, Map<String, String>> values = new LinkedHashMap<>();

    @Override
    public synchronized void init(Bundle bundle, InitCallback callback) throws RemoteException {
        String packageName = field(bundle, "packageName");
        if (packageName == null) {
            callback.onInit("Missing packageName");
            return;
        }
        values.computeIfAbsent(packageName, p -> new LinkedHashMap<>());
        callback.onInit(null);
    }

    @Override
    public synchronized void set(Bundle bundle, SetCallback callback) throws RemoteException {
        for (String name : new String[] {"packageName", "key", "value"}) {
            if (field(bundle, name) == null) {
                callback.onSet("Missing " + name);
                return;
            }
        }
        values.computeIfAbsent(field(bundle, "packageName"), p -> new LinkedHashMap<>())
                .put(field(bundle, "key"), field(bundle, "value"));
        callback.onSet(null);
    }

    /** What it holds: values by package name, then key. */
    public synchronized Map<String, Map<String, String>> values() {
        Map<String, Map<String, String>> copy = new LinkedHashMap<>();
        values.forEach((p, v) -> copy.put(p, new LinkedHashMap<>(v)));
        return copy;
    }

    private static String field(Bundle bundle, String name) {
        CharSequence v = bundle != null ? bundle.getCharSequence(name) : null;
        return v != null ? v.toString() : null;
    }
}
