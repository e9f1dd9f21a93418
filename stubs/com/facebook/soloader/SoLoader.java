/* Stand-in for SoLoader (the real one reads the device's native library folder, which Robolectric
 * leaves unset). React Native's own native libraries don't exist here, so there is nothing to set
 * up for them: init is plain. */
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, ExternalSoMapping externalSoMapping) {
    }
}
