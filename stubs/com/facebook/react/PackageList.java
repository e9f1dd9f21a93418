/* Stand-in for React Native's autolinking output PackageList (a build product of the JS side):
 * the packages of linked npm libraries. No npm package is linked in this build and React Native's
 * own MainReactPackage holds JS-side modules that don't exist here, so the list starts empty. */
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
