/* Stand-in for React Native's ReactModuleInfoProvider (React Native is not served here): the
 * module infos of a TurboReactPackage, by module name. */
package com.facebook.react.module.model;

import java.util.Map;

public interface ReactModuleInfoProvider {
    Map<String, ReactModuleInfo> getReactModuleInfos();
}
