package console;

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
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands for the device's service manager (part of the device console, not of the app).
 * Robolectric alone does not create a service on bindService/startService. Here, for the app's
 * own services (those the manifest declares), the device does what Android does: it creates the
 * service (onCreate) on the main thread, calls onBind once per distinct intent and hands that
 * binder to every connection, calls onStartCommand for startService, and destroys the service
 * when it is neither started nor bound any more. Intents for other packages go to Robolectric's
 * default handling.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class DeviceServices extends ShadowContextImpl {

    /** One running service of the app. */
    static final class Running {
        final ComponentName name;
        final ServiceController<? extends Service> controller;
        final Map<Intent.FilterComparison, IBinder> binders = new LinkedHashMap<>();
        final Set<ServiceConnection> connections = new LinkedHashSet<>();
        boolean started;
        int lastStartId;

        Running(ComponentName name, ServiceController<? extends Service> controller) {
            this.name = name;
            this.controller = controller;
        }
    }

    static final Map<ComponentName, Running> running = new LinkedHashMap<>();
    private static final Map<ServiceConnection, Running> byConnection = new HashMap<>();
    private static final Set<ServiceConnection> pending = new HashSet<>();
    /** Receives the device's notes ("service created ..."); set by the console. */
    static java.util.function.Consumer<String> events = s -> { };

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    /** The app's own service the intent names, or null when it is not one of them. */
    static ComponentName ownService(Intent intent) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            if (ri == null || ri.serviceInfo == null) {
                return null;
            }
            cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
        }
        if (!pkg.equals(cn.getPackageName())) {
            return null;
        }
        try {
            if (RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(cn, 0) == null) {
                return null;
            }
        } catch (Exception e) {
            return null;   // not declared in the manifest: Android would not start it either
        }
        return cn;
    }

    @SuppressWarnings("unchecked")
    private static Running ensureCreated(ComponentName cn, Intent intent) {
        Running r = running.get(cn);
        if (r != null) {
            return r;
        }
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
            ServiceController<? extends Service> c = Robolectric.buildService(cls, intent);
            r = new Running(cn, c);
            running.put(cn, r);
            events.accept("service created: " + cn.getClassName());
            c.create();
            return r;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("service class missing: " + cn.getClassName(), e);
        }
    }

    private static void destroyIfIdle(Running r) {
        if (r.started || !r.connections.isEmpty() || running.get(r.name) != r) {
            return;
        }
        running.remove(r.name);
        events.accept("service destroyed: " + r.name.getClassName());
        r.controller.destroy();
    }

    /** The app's services running now. */
    public static java.util.List<Service> services() {
        java.util.List<Service> list = new ArrayList<>();
        for (Running r : running.values()) {
            list.add(r.controller.get());
        }
        return list;
    }

    /**
     * The process ends: the services still running are destroyed and every binding is forgotten
     * (the test harness calls this between tests).
     */
    public static void reset() {
        for (Running r : new ArrayList<>(running.values())) {
            r.controller.destroy();
        }
        running.clear();
        byConnection.clear();
        pending.clear();
    }

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        final ComponentName cn = ownService(service);
        if (cn == null) {
            return super.bindService(service, conn, flags);
        }
        final Intent intent = new Intent(service);
        pending.add(conn);
        main().post(() -> {
            if (!pending.remove(conn)) {
                return;   // unbound before the connection was made
            }
            Running r = ensureCreated(cn, intent);
            r.connections.add(conn);
            byConnection.put(conn, r);
            Intent.FilterComparison key = new Intent.FilterComparison(intent);
            IBinder binder;
            if (r.binders.containsKey(key)) {
                binder = r.binders.get(key);
            } else {
                binder = r.controller.get().onBind(intent);
                r.binders.put(key, binder);
            }
            if (binder != null) {
                conn.onServiceConnected(cn, binder);
            } else {
                conn.onNullBinding(cn);
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection conn) {
        if (pending.remove(conn)) {
            return;
        }
        final Running r = byConnection.remove(conn);
        if (r == null) {
            super.unbindService(conn);
            return;
        }
        r.connections.remove(conn);
        if (r.connections.isEmpty()) {
            // Android does not call onServiceDisconnected on unbind; it unbinds the service
            // (onUnbind per binding) and destroys it when it is not started.
            main().post(() -> {
                if (!r.connections.isEmpty()) {
                    return;
                }
                for (Intent.FilterComparison k : new ArrayList<>(r.binders.keySet())) {
                    r.controller.get().onUnbind(k.getIntent());
                }
                r.binders.clear();
                destroyIfIdle(r);
            });
        }
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        final ComponentName cn = ownService(service);
        if (cn == null) {
            return super.startService(service);
        }
        final Intent intent = new Intent(service);
        main().post(() -> {
            Running r = ensureCreated(cn, intent);
            r.started = true;
            r.controller.get().onStartCommand(intent, 0, ++r.lastStartId);
        });
        return cn;
    }

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent service) {
        return startService(service);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        final ComponentName cn = ownService(service);
        if (cn == null) {
            return super.stopService(service);
        }
        final Running r = running.get(cn);
        if (r == null || !r.started) {
            return false;
        }
        r.started = false;
        main().post(() -> destroyIfIdle(r));
        return true;
    }
}
