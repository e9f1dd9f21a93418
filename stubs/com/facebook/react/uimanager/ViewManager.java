/* Stand-in for React Native's ViewManager (React Native is not served here): makes native views
 * for JS and applies props to them. createView makes a view with its React tag as view id;
 * updateProperties hands each prop to the manager's @ReactProp setter of that name. The type
 * parameters (a View, a ReactShadowNode) are left unbounded: MtlsCertificateManager.kt names
 * ViewManager<out Any, out ReactShadowNode<out Any>>, which Kotlin 2 rejects against bounds. */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T, C> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        ((View) view).setId(reactTag);
        return view;
    }

    public void updateProperties(T view, ReadableMap props) {
        ReadableMapKeySetIterator keys = props.keySetIterator();
        while (keys.hasNextKey()) {
            String key = keys.nextKey();
            Method setter = findPropSetter(key);
            if (setter == null) {
                continue;
            }
            try {
                setter.invoke(this, view, propValue(props, key, setter.getParameterTypes()[1]));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Error setting prop " + key, e.getCause());
            }
        }
    }

    public void receiveCommand(T root, String commandId, ReadableArray args) {
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    private Method findPropSetter(String name) {
        for (Method m : getClass().getMethods()) {
            ReactProp prop = m.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(name) && m.getParameterCount() == 2) {
                return m;
            }
        }
        return null;
    }

    private static Object propValue(ReadableMap props, String key, Class<?> type) {
        boolean isNull = props.isNull(key);
        if (type == boolean.class || type == Boolean.class) {
            return isNull ? (type == boolean.class ? false : null) : props.getBoolean(key);
        } else if (type == int.class || type == Integer.class) {
            return isNull ? (type == int.class ? 0 : null) : props.getInt(key);
        } else if (type == float.class || type == Float.class) {
            return isNull ? (type == float.class ? 0f : null) : (float) props.getDouble(key);
        } else if (type == double.class || type == Double.class) {
            return isNull ? (type == double.class ? 0d : null) : props.getDouble(key);
        } else if (isNull) {
            return null;
        } else if (type == String.class) {
            return props.getString(key);
        } else if (type == ReadableMap.class) {
            return props.getMap(key);
        } else if (type == ReadableArray.class) {
            return props.getArray(key);
        }
        throw new IllegalArgumentException("Unsupported prop type " + type + " for " + key);
    }
}
