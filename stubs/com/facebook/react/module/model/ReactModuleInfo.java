/* Stand-in for React Native's ReactModuleInfo (React Native is not served here): what a
 * TurboReactPackage tells about one module it can build. */
package com.facebook.react.module.model;

public class ReactModuleInfo {
    public ReactModuleInfo(String name, String className, boolean canOverrideExistingModule,
                           boolean needsEagerInit, boolean hasConstants, boolean isCxxModule,
                           boolean isTurboModule) {
    }
}
