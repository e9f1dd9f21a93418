/*
 * Exposes native Velratra functions to React Native JavaScript under the module name
 * "VelraTra". Each method forwards its arguments unchanged and hands back the result
 * asynchronously, by callback for show and by promise for the two log methods; no state is kept
 * between calls.
 */
package com.garvarex.troy.velratra;

import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.IllegalViewOperationException;

class VelraTraModule extends ReactContextBaseJavaModule {

  @Override
  public String getName() {
    return "VelraTra";
  }

  public VelraTraModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void show(int x, int y, Callback cb) {
    // Callback arguments follow an error-first shape: slot 0 stays null on success and slot 1
    // receives the message.
    Object[] toOut = {null, ""};
    try {
      float result = velratra.Velratra.multiply(x, y);
      // The long product widens to float, so 3 and 4 give "x times y is 12.000000".
      String message = String.format("x times y is %f", result);
      toOut[1] = message;
      Toast.makeText(getReactApplicationContext(), message, Toast.LENGTH_LONG).show();
      cb.invoke(toOut);
    } catch (IllegalViewOperationException e) {
      cb.invoke(e, "no msg");
    }
  }

  @ReactMethod
  public void logsCurrentStateSummary(String jsonString, Promise promise) {
    try {
      promise.resolve(velratra.Velratra.logsCurrentStateSummary(jsonString));
    } catch(IllegalViewOperationException e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void logsDetailedHistory(String jsonString, Promise promise) {
    try {
      promise.resolve(velratra.Velratra.logsDetailedHistory(jsonString));
    } catch(IllegalViewOperationException e) {
      promise.reject(e);
    }
    
  }

}
