/* Host stand-in (React Native's host side, for the start): runs the app's own services as Android
 * would. Robolectric only records startService/bindService (and hands a bind a null binder); these
 * two shadows, of ContextImpl and Service (registered in src/test/resources/robolectric.properties
 * and on Start's session), take over for services of the app's own manifest: each is created once,
 * gets onStartCommand for each start, onBind/onUnbind for binds (the binder reaching the
 * ServiceConnection) and onDestroy once it is neither started nor bound (stopService, stopSelf,
 * unbindService). Like the system, they run on the main looper after the call. A service started
 * with startForegroundService that is destroyed before it called startForeground fails as Android
 * makes it fail. Services of other packages are left to Robolectric (recorded only). */
package com.facebook.react.host;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public final class Services {
    /** The app's services now running (created and not destroyed); changed on the main thread only. */
    private static final Map<ComponentName, Running> RUNNING = new ConcurrentHashMap<>();
    /** Connections bound to one of the app's own services and not yet unbound. */
    private static final Map<ServiceConnection, ComponentName> BOUND = new HashMap<>();

    private Services() {
    }

    private static final class Running {
        final Service service;
        final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
        final Map<ServiceConnection, Intent.FilterComparison> connections = new HashMap<>();
        boolean started;
        boolean foregroundRequired;
        volatile int lastStartId;

        Running(Service service) {
            this.service = service;
        }
    }

    /** The service the intent names if it is one of the app's own manifest, else null. */
    private static ComponentName own(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        String app = RuntimeEnvironment.getApplication().getPackageName();
        return info == null || info.serviceInfo == null || !app.equals(info.serviceInfo.packageName)
                ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    private static void post(Runnable op) {
        new Handler(Looper.getMainLooper()).post(op);
    }

    private static Running running(ComponentName component, Intent intent) {
        Running r = RUNNING.get(component);
        if (r == null) {
            try {
                Class<? extends Service> cls = Class.forName(component.getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent);
                r = new Running(controller.get());
                RUNNING.put(component, r); // running while onCreate runs (it may call startForeground)
                controller.create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("No service class " + component, e);
            }
        }
        return r;
    }

    private static Running runningOf(Service service) {
        for (Running r : RUNNING.values()) {
            if (r.service == service) {
                return r;
            }
        }
        return null;
    }

    private static void start(ComponentName component, Intent intent, boolean foreground) {
        Running r = running(component, intent);
        r.started = true;
        ShadowService shadow = Shadow.extract(r.service);
        // as Android: a foreground start of a service already in the foreground asks nothing more
        r.foregroundRequired |= foreground && (shadow.getLastForegroundNotification() == null || shadow.isForegroundStopped());
        r.service.onStartCommand(intent, 0, ++r.lastStartId);
    }

    private static void stop(Running r) {
        if (r != null && RUNNING.containsValue(r)) {
            r.started = false;
            if (r.connections.isEmpty()) {
                RUNNING.values().remove(r);
                r.service.onDestroy();
                if (r.foregroundRequired) {
                    throw new IllegalStateException("Context.startForegroundService() did not then call Service.startForeground(): "
                            + r.service.getClass().getName());
                }
            }
        }
    }

    private static void bind(ComponentName component, Intent intent, ServiceConnection connection, Executor executor) {
        Running r = running(component, intent);
        Intent.FilterComparison key = new Intent.FilterComparison(intent);
        if (!r.binders.containsKey(key)) {
            r.binders.put(key, r.service.onBind(intent));
        }
        r.connections.put(connection, key);
        IBinder binder = r.binders.get(key);
        executor.execute(() -> {
            if (binder != null) {
                connection.onServiceConnected(component, binder);
            } else {
                connection.onNullBinding(component);
            }
        });
    }

    private static void unbind(ComponentName component, ServiceConnection connection) {
        Running r = RUNNING.get(component);
        Intent.FilterComparison key = r == null ? null : r.connections.remove(connection);
        if (key == null) {
            return;
        }
        if (!r.connections.containsValue(key)) {
            r.service.onUnbind(key.getIntent());
        }
        if (!r.started) {
            stop(r);
        }
    }

    /** ContextImpl: service calls of the app's own services run them; others go to Robolectric. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class ContextShadow extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            return start(service, false);
        }

        @Implementation
        @Override
        protected ComponentName startForegroundService(Intent service) {
            return start(service, true);
        }

        private ComponentName start(Intent service, boolean foreground) {
            ComponentName recorded = super.startService(service);
            ComponentName component = own(service);
            if (component == null) {
                return recorded;
            }
            Intent intent = new Intent(service);
            post(() -> Services.start(component, intent, foreground));
            return component;
        }

        @Implementation
        @Override
        protected boolean stopService(Intent service) {
            boolean recorded = super.stopService(service);
            ComponentName component = own(service);
            if (component == null) {
                return recorded;
            }
            post(() -> stop(RUNNING.get(component)));
            return true;
        }

        @Implementation
        @Override
        protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
            return bind(service, conn, null) || super.bindService(service, conn, flags);
        }

        @Implementation
        @Override
        protected boolean bindService(Intent service, int flags, Executor executor, ServiceConnection conn) {
            return bind(service, conn, executor) || super.bindService(service, flags, executor, conn);
        }

        private boolean bind(Intent service, ServiceConnection conn, Executor executor) {
            validateServiceIntent(service);
            ComponentName component = own(service);
            if (component == null) {
                return false;
            }
            synchronized (BOUND) {
                BOUND.put(conn, component);
            }
            Intent intent = new Intent(service);
            post(() -> {
                synchronized (BOUND) { // as Android: unbound before it connected, it never connects
                    if (BOUND.get(conn) != component) {
                        return;
                    }
                }
                Services.bind(component, intent, conn, executor != null ? executor : Runnable::run);
            });
            return true;
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection conn) {
            ComponentName component;
            synchronized (BOUND) {
                component = BOUND.remove(conn);
            }
            if (component == null) {
                super.unbindService(conn);
            } else {
                post(() -> unbind(component, conn));
            }
        }

        @Resetter
        public static void reset() {
            RUNNING.clear();
            synchronized (BOUND) {
                BOUND.clear();
            }
        }
    }

    /** Service: stopSelf stops the app's own service; startForeground meets a foreground start. */
    @Implements(Service.class)
    public static class ServiceShadow extends ShadowService {
        @RealObject
        private Service self;

        @Implementation
        @Override
        protected void stopSelf() {
            super.stopSelf();
            post(() -> stop(runningOf(self)));
        }

        @Implementation
        @Override
        protected void stopSelf(int startId) {
            super.stopSelf(startId);
            stopSelfResult(startId);
        }

        @Implementation
        @Override
        protected boolean stopSelfResult(int startId) {
            super.stopSelfResult(startId);
            Running r = runningOf(self);
            post(() -> {
                if (r != null && r.lastStartId == startId) {
                    stop(r);
                }
            });
            return r != null && r.lastStartId == startId;
        }

        @Implementation
        @Override
        protected void startForeground(int id, Notification notification) throws Exception {
            super.startForeground(id, notification);
            Running r = runningOf(self);
            if (r != null) {
                r.foregroundRequired = false;
            }
        }
    }
}
