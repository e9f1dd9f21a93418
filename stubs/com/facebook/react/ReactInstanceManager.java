/* Stand-in for React Native's ReactInstanceManager (React Native is not served here; there is no
 * JS engine): builds the ReactApplicationContext with the host's packages' modules (synchronously,
 * on the calling thread), and passes the activity lifecycle on to it. */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final ReactNativeHost host;
    private volatile ReactApplicationContext currentReactContext;
    private List<ViewManager> viewManagers;

    ReactInstanceManager(ReactNativeHost host) {
        this.host = host;
    }

    /** Builds the context once: every package's modules are registered, then initialized. */
    public synchronized void createReactContextInBackground() {
        if (currentReactContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(host.getApplication());
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : host.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.registerNativeModule(module);
                modules.add(module);
            }
        }
        for (NativeModule module : modules) {
            module.initialize();
        }
        currentReactContext = context;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    @SuppressWarnings("rawtypes")
    public synchronized List<ViewManager> getOrCreateViewManagers(ReactApplicationContext context) {
        if (viewManagers == null) {
            viewManagers = new ArrayList<>();
            for (ReactPackage reactPackage : host.getPackages()) {
                viewManagers.addAll(reactPackage.createViewManagers(context));
            }
        }
        return viewManagers;
    }

    public void onHostResume(Activity activity) {
        ReactContext context = currentReactContext;
        if (context != null) {
            context.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        ReactContext context = currentReactContext;
        if (context != null) {
            context.onHostPause();
        }
    }

    public void onHostDestroy(Activity activity) {
        ReactContext context = currentReactContext;
        if (context != null) {
            context.onHostDestroy();
        }
    }

    /** React Native tells its appearance/dimension modules here; none of them exist here. */
    public void onConfigurationChanged(Context updatedContext, Configuration newConfig) {
    }

    /** Invalidates the modules and drops the context. */
    public synchronized void destroy() {
        ReactApplicationContext context = currentReactContext;
        currentReactContext = null;
        viewManagers = null;
        if (context != null) {
            context.destroy();
        }
    }
}
