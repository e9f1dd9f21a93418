/* Stand-in for SoLoader's ExternalSoMapping (the real SoLoader needs the device's native library
 * folder, which Robolectric doesn't give): maps a library name to the one that holds it. */
package com.facebook.soloader;

public interface ExternalSoMapping {
    String mapLibName(String input);

    void invokeJniOnload(String libraryName);
}
