/*
 * Registers VelraTraModule as a React Native package that has no view managers.
 */
package com.garvarex.troy.velratra;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Each createNativeModules call builds a new VelraTraModule around the given context, so the
 * package itself holds no module instance.
 */
public class VelraTra implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.singletonList(new VelraTraModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // Collections.emptyList() is immutable, so adding to the returned list throws
    // UnsupportedOperationException.
    return Collections.emptyList();
  }
}
