/*
 * Exposes to JavaScript whether the app is running in a managed profile, resolving a promise with
 * the UserManager result or rejecting it with USER_MANAGER_ERROR when the service is unavailable
 * or the check throws.
 */
package com.garvarex.troy;

import android.content.Context;
import android.os.UserManager;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class UserManagerModule extends ReactContextBaseJavaModule {

  private static final String TAG = "UserManagerModule";
  private static final String ERROR_CODE = "USER_MANAGER_ERROR";
  private static final String USER_MANAGER_NOT_AVAILABLE = "UserManager service is not available";

  UserManagerModule(ReactApplicationContext context) {
    super(context);
  }

  /**
   * The JS module name is the same string as the log tag.
   */
  @Override public String getName() {
    return TAG;
  }

  @ReactMethod
  public void isManagedProfile(Promise promise) {
    try {
      UserManager userManager =
          (UserManager) getReactApplicationContext().getSystemService(Context.USER_SERVICE);
      if (userManager == null) {
        Log.e(TAG, USER_MANAGER_NOT_AVAILABLE);
        promise.reject(ERROR_CODE, USER_MANAGER_NOT_AVAILABLE);
        return;
      }
      promise.resolve(userManager.isManagedProfile());
    } catch (Exception e) {
      Log.e(TAG, "Unexpected error while checking managed profile status", e);
      promise.reject(ERROR_CODE, "Unexpected error: " + e.getMessage());
    }
  }
}
