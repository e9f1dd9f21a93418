/* Host stand-in: React Native's host side for the start (bin/start). React Native and its JS side
 * are not served here, so this boots the app under Robolectric as Android and React Native would
 * (the Application from the manifest, its launcher activity through create, start and resume, the
 * ReactInstanceManager's modules and view managers built from the app's package list) and takes
 * the JS side's calls as text lines: `Module.method(<json>, ...)`, `view`, `prop`, `command` and
 * `!name args` device inputs (DeviceInputs). Results, device events and view events go out as
 * lines through one synchronized sink. The README's "Start" section has the protocol. */
package com.facebook.react.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.EventDispatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({"rawtypes", "unchecked"})
public class Host {
    private static final Pattern CALL = Pattern.compile("([A-Za-z_$][\\w$]*)\\.([A-Za-z_$][\\w$]*)\\((.*)\\)");

    private final PrintStream out;
    private final ByteArrayOutputStream buffer;
    private final Map<String, DeviceInput> inputs = DeviceInputs.all();
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
    private final Map<Integer, View> views = new LinkedHashMap<>();
    private final Map<Integer, ViewManager> managerOfView = new LinkedHashMap<>();
    private final Map<String, Object> resolved = new LinkedHashMap<>();
    private Application app;
    private ActivityController<? extends Activity> activity;
    private ReactApplicationContext context;
    private FrameLayout root;
    private boolean quit;

    public Host(PrintStream out) {
        this.out = out;
        this.buffer = null;
    }

    /** A Host that prints into a buffer, which run reads (for tests). */
    public Host() {
        this.buffer = new ByteArrayOutputStream();
        this.out = new PrintStream(buffer, true, StandardCharsets.UTF_8);
    }

    /** Handles the lines and returns each line printed since the last run (the first run's
     * include the boot's). Only for a Host made without a stream. */
    public List<String> run(String... lines) {
        for (String line : lines) {
            handle(line);
        }
        String text;
        synchronized (this) {
            text = buffer.toString(StandardCharsets.UTF_8);
            buffer.reset();
        }
        return text.isEmpty() ? List.of() : Arrays.asList(text.split("\n"));
    }

    /** Robolectric has built the Application (its onCreate ran); this does what the device and
     * React Native do next: grants the permissions a user would have, starts the launcher
     * activity (whose ReactActivity builds the React context) and takes its modules. */
    public Host boot() {
        keystore.AndroidKeyStoreProvider.install(); // the device's Android Keystore
        ReactContext.setEventListener((name, data) -> print("event " + name + " " + json(data)));
        EventDispatcher.setListener((surfaceId, tag, name, data) -> print("viewevent " + tag + " " + name + " " + json(data)));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BleInputs.boot(app);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        if (!locationManager.isLocationEnabled()) {
            shadowOf(locationManager).setLocationEnabled(true);
        }
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        }
        // a device's Settings app answers the settings screens' actions
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        IntentFilter filter = new IntentFilter(Settings.ACTION_WIFI_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        DeviceAppInputs.install(this);
        shadowOf(app).clearBroadcastIntents();
        // a phone has a rotation vector sensor (the compass)
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(launcher, launch).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No launcher activity class " + launch.getComponent(), e);
        }
        root = new FrameLayout(activity.get());
        activity.get().setContentView(root);
        ReactInstanceManager manager = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
        context = (ReactApplicationContext) manager.getCurrentReactContext();
        for (NativeModule module : context.getNativeModules()) {
            modules.put(module.getName(), module);
        }
        for (ViewManager viewManager : manager.getOrCreateViewManagers(context)) {
            viewManagers.put(viewManager.getName(), viewManager);
        }
        idle();
        return this;
    }

    public Application app() {
        return app;
    }

    public ActivityController<? extends Activity> activity() {
        return activity;
    }

    public Map<String, NativeModule> modules() {
        return modules;
    }

    public Map<String, ViewManager> viewManagers() {
        return viewManagers;
    }

    /** What the last call of a method with this first argument resolved with, by
     * "Module.method firstArg" (e.g. "MtlsCertificateManagerReactModule.generateCsr driver"). */
    public Object resolved(String call) {
        return resolved.get(call);
    }

    public void quit() {
        quit = true;
    }

    /** Runs one line on the calling (main) thread, then lets the main looper run what is due.
     * Returns false once the line was `!quit`. */
    public boolean handle(String line) {
        line = line.trim();
        try {
            if (line.isEmpty()) {
                return true;
            } else if (line.startsWith("!")) {
                String[] parts = line.substring(1).split("\\s+", 2);
                DeviceInput input = inputs.get(parts[0]);
                if (input == null) {
                    error("no device input !" + parts[0]);
                } else {
                    input.run(this, parts.length > 1 ? parts[1] : "");
                }
            } else if (line.startsWith("view ")) {
                createView(line.substring(5).trim());
            } else if (line.startsWith("prop ")) {
                String[] parts = words(line.substring(5), "prop <tag> <name> <json>", "null");
                JSONObject props = new JSONObject().put(parts[1], parse(parts[2]));
                managerOf(parts[0]).updateProperties(views.get(Integer.parseInt(parts[0])), toMap(props));
            } else if (line.startsWith("command ")) {
                String[] parts = words(line.substring(8), "command <tag> <name> <json array>", "[]");
                JSONArray args = new JSONArray(parts[2]);
                managerOf(parts[0]).receiveCommand(views.get(Integer.parseInt(parts[0])), parts[1], toArray(args));
            } else {
                Matcher m = CALL.matcher(line);
                if (!m.matches()) {
                    error("can't parse: " + line);
                } else {
                    call(m.group(1), m.group(2), new JSONArray("[" + m.group(3) + "]"));
                }
            }
        } catch (JSONException | NumberFormatException | BadLine e) {
            error("can't parse: " + line + ": " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            error(line + ": " + e);
        }
        idle();
        return !quit;
    }

    /** Runs what is due on the main looper; a task that throws is reported and the host goes on. */
    public void idle() {
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            e.printStackTrace();
            error("main looper: " + e);
        }
    }

    public synchronized void print(String line) {
        out.println(line.replace('\n', ' ').replace('\r', ' '));
        out.flush();
    }

    public void error(String why) {
        print("error " + why);
    }

    private void call(String moduleName, String methodName, JSONArray args) throws Exception {
        NativeModule module = modules.get(moduleName);
        if (module == null) {
            error("no module " + moduleName);
            return;
        }
        String label = moduleName + "." + methodName;
        Method method = null;
        int jsArgs = -1;
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.isAnnotationPresent(ReactMethod.class)) {
                jsArgs = jsArgCount(m.getParameterTypes());
                if (jsArgs == args.length()) {
                    method = m;
                    break;
                }
            }
        }
        if (method == null && methodName.equals("getConstants") && args.length() == 0) {
            method = module.getClass().getMethod("getConstants");
            method.setAccessible(true);
            print("resolve " + label + " " + json(method.invoke(module)));
            return;
        }
        if (method == null) {
            // React Native's own bridge throws when a method gets the wrong number of arguments;
            // here that case becomes an error line and the host goes on to the next line.
            error(jsArgs < 0 ? "no method " + label : label + " takes " + jsArgs + " args, not " + args.length());
            return;
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (i < args.length()) {
                values[i] = arg(args.get(i), types[i], label + " arg " + (i + 1));
            } else if (types[i] == Promise.class) {
                values[i] = new PromiseImpl(
                        v -> {
                            resolved.put(label + " " + args.opt(0), v.length > 0 ? v[0] : null);
                            print("resolve " + label + " " + json(v.length > 0 ? v[0] : null));
                        },
                        v -> print("reject " + label + " " + ((ReadableMap) v[0]).getString("code") + " " + ((ReadableMap) v[0]).getString("message")));
            } else {
                values[i] = (Callback) v -> print("callback " + label + " " + json(v));
            }
        }
        method.setAccessible(true);
        try {
            // The method runs right here on the calling thread and its return value is dropped.
            // React Native differs on both counts: it runs module methods on its native modules
            // thread, and it hands a blocking synchronous method's return value back to JS.
            method.invoke(module, values);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
            error(label + " threw " + e.getCause());
        }
    }

    private static int jsArgCount(Class<?>[] types) {
        int n = types.length;
        while (n > 0 && (types[n - 1] == Promise.class || types[n - 1] == Callback.class)) {
            n--;
        }
        return n;
    }

    /** A JSON value as the @ReactMethod parameter type wants it. */
    private static Object arg(Object v, Class<?> type, String what) {
        if (v == JSONObject.NULL && !type.isPrimitive()) {
            return null;
        } else if (v instanceof JSONObject && type.isAssignableFrom(JavaOnlyMap.class)) {
            return toMap((JSONObject) v);
        } else if (v instanceof JSONArray && type.isAssignableFrom(JavaOnlyArray.class)) {
            return toArray((JSONArray) v);
        } else if (v instanceof String && type == String.class) {
            return v;
        } else if (v instanceof Boolean && (type == boolean.class || type == Boolean.class)) {
            return v;
        } else if (v instanceof Number) {
            Number n = (Number) v;
            if (type == int.class || type == Integer.class) {
                return n.intValue();
            } else if (type == double.class || type == Double.class) {
                return n.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return n.floatValue();
            } else if (type == long.class || type == Long.class) {
                return n.longValue();
            }
        }
        if (type == Object.class) {
            return bridgeValue(v);
        }
        throw new BadLine(what + ": " + v + " is no " + type.getSimpleName());
    }

    private void createView(String name) {
        ViewManager manager = viewManagers.get(name);
        if (manager == null) {
            error("no view manager " + name);
            return;
        }
        int tag = views.size() + 1;
        ThemedReactContext themed = new ThemedReactContext(context, activity.get(), null, 1);
        View view = (View) manager.createView(tag, themed);
        views.put(tag, view);
        managerOfView.put(tag, manager);
        root.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        print("view " + tag);
    }

    private ViewManager managerOf(String tag) {
        ViewManager manager = managerOfView.get(tag.matches("\\d+") ? Integer.parseInt(tag) : -1);
        if (manager == null) {
            throw new BadLine("no view " + tag);
        }
        return manager;
    }

    /** Tag, name and the rest (else the given default). */
    private static String[] words(String text, String form, String rest) {
        String[] parts = text.trim().split("\\s+", 3);
        if (parts.length < 2) {
            throw new BadLine("expected " + form);
        }
        return new String[] {parts[0], parts[1], parts.length > 2 ? parts[2] : rest};
    }

    /** A line that names nothing, or whose values don't fit. */
    static final class BadLine extends RuntimeException {
        BadLine(String why) {
            super(why);
        }
    }

    /** Parses one JSON value (object, array, string, number, true/false, null). */
    public static Object parse(String json) throws JSONException {
        JSONTokener tokener = new JSONTokener(json.trim());
        Object v = tokener.nextValue();
        if (tokener.more()) {
            throw new JSONException("trailing text after " + v);
        }
        return v;
    }

    public static JavaOnlyMap toMap(JSONObject o) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object v = bridgeValue(o.opt(key));
            if (v == null) {
                map.putNull(key);
            } else if (v instanceof Boolean) {
                map.putBoolean(key, (Boolean) v);
            } else if (v instanceof Double) {
                map.putDouble(key, (Double) v);
            } else if (v instanceof String) {
                map.putString(key, (String) v);
            } else if (v instanceof ReadableMap) {
                map.putMap(key, (ReadableMap) v);
            } else {
                map.putArray(key, (ReadableArray) v);
            }
        }
        return map;
    }

    public static JavaOnlyArray toArray(JSONArray a) {
        JavaOnlyArray array = new JavaOnlyArray();
        for (int i = 0; i < a.length(); i++) {
            Object v = bridgeValue(a.opt(i));
            if (v == null) {
                array.pushNull();
            } else if (v instanceof Boolean) {
                array.pushBoolean((Boolean) v);
            } else if (v instanceof Double) {
                array.pushDouble((Double) v);
            } else if (v instanceof String) {
                array.pushString((String) v);
            } else if (v instanceof ReadableMap) {
                array.pushMap((ReadableMap) v);
            } else {
                array.pushArray((ReadableArray) v);
            }
        }
        return array;
    }

    private static Object bridgeValue(Object v) {
        if (v == null || v == JSONObject.NULL) {
            return null;
        } else if (v instanceof Number) {
            return ((Number) v).doubleValue();
        } else if (v instanceof JSONObject) {
            return toMap((JSONObject) v);
        } else if (v instanceof JSONArray) {
            return toArray((JSONArray) v);
        }
        return v;
    }

    /** A value from the app (bridge maps and arrays, Java maps, lists, arrays, Bundles, numbers,
     * strings, booleans, null) as JSON text; anything else as its string. */
    public static String json(Object v) {
        Object j = toJson(v);
        if (j instanceof String) {
            return JSONObject.quote((String) j);
        } else if (j instanceof Number) {
            try {
                return JSONObject.numberToString((Number) j);
            } catch (JSONException e) {
                return JSONObject.quote(j.toString());
            }
        }
        return String.valueOf(j);
    }

    private static Object toJson(Object v) {
        try {
            if (v == null) {
                return JSONObject.NULL;
            } else if (v instanceof ReadableMap) {
                ReadableMap map = (ReadableMap) v;
                Map<String, Object> values = map.toHashMap();
                JSONObject o = new JSONObject();
                for (ReadableMapKeySetIterator keys = map.keySetIterator(); keys.hasNextKey(); ) {
                    String key = keys.nextKey();
                    o.put(key, toJson(values.get(key)));
                }
                return o;
            } else if (v instanceof ReadableArray) {
                return toJson(((ReadableArray) v).toArrayList());
            } else if (v instanceof Map) {
                JSONObject o = new JSONObject();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    o.put(String.valueOf(e.getKey()), toJson(e.getValue()));
                }
                return o;
            } else if (v instanceof Bundle) {
                Bundle bundle = (Bundle) v;
                JSONObject o = new JSONObject();
                for (String key : bundle.keySet()) {
                    o.put(key, toJson(bundle.get(key)));
                }
                return o;
            } else if (v instanceof Collection) {
                JSONArray a = new JSONArray();
                for (Object item : (Collection<?>) v) {
                    a.put(toJson(item));
                }
                return a;
            } else if (v.getClass().isArray()) {
                List<Object> items = new ArrayList<>();
                for (int i = 0; i < Array.getLength(v); i++) {
                    items.add(Array.get(v, i));
                }
                return toJson(items);
            } else if (v instanceof Double && !Double.isFinite((Double) v) || v instanceof Float && !Float.isFinite((Float) v)) {
                return v.toString();
            } else if (v instanceof Boolean || v instanceof Number || v instanceof String) {
                return v;
            }
            return v.toString();
        } catch (JSONException e) {
            return v.toString();
        }
    }
}
