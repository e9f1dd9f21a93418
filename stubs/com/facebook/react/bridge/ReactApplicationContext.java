/* Stand-in for React Native's ReactApplicationContext (React Native's bridge is not served
 * here): the ReactContext over the application context that modules are built with. */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
