package console;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Device console: stands for the phone's screen, touch and system (Robolectric has none). It is
 * not part of the app. It starts the app from its launcher activity in Robolectric and takes typed
 * actions, one a line, from the file named by -Dconsole.script or else from standard input:
 * taps, typing, menu items, back, waiting, printing the screen, screenshots. It does the device's
 * part only: the activity back stack, creating the app's services on bind/start, the permission
 * dialog, the camera/gallery apps handing a file back, the clock. Run it with stubs/console/run.sh.
 * (Its name does not end in "Test", so surefire does not run it with the tests.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceServices.class, DeviceMedia.Retriever.class}, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceConsole {

    private static final String EOF = "\u0000EOF";
    private static final String PERMISSION_WHO = "@android:requestPermissions:";
    private static final String PERMISSION_ACTION = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** One activity of the back stack; ctl is null for an activity of another app (camera, gallery, system dialog). */
    private static final class Entry {
        ActivityController<? extends Activity> ctl;
        Intent intent;
        int requestCode;
        Entry caller;
        String kind;
        boolean resumed;
        boolean stopped;
        /** A result that waits for this activity to come back (it came while another screen was above). */
        int pendingRequest = -1;
        int pendingResult;
        Intent pendingData;

        Activity activity() {
            return ctl == null ? null : ctl.get();
        }

        String name() {
            if (ctl != null) {
                return ctl.get().getClass().getName();
            }
            return kind + " (" + intent.getAction() + ")";
        }
    }

    /** View.mAttachInfo and AttachInfo.mDrawingTime: the time of the frame being drawn. */
    private static final Field ATTACH_INFO = field(View.class, "mAttachInfo");
    private static final Field DRAWING_TIME = field(ATTACH_INFO.getType(), "mDrawingTime");

    private PrintStream out;
    private Application app;
    private final List<Entry> stack = new ArrayList<>();
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final Set<View> seenWindows = new HashSet<>();
    /** The SurfaceViews that have a surface, with its size. */
    private final Map<SurfaceView, Point> surfaces = new HashMap<>();
    private int toastsSeen;
    private long lastTick;
    private Bitmap frame;
    private boolean logOn;
    private boolean quit;

    @Test
    public void session() throws Exception {
        out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        app = RuntimeEnvironment.getApplication();
        DeviceServices.events = s -> event(s);
        DeviceMedia.install();
        ShadowLog.stream = null;
        // view animations run in the frames the display draws (drawFrames), with their start and end callbacks
        ShadowView.setUseRealViewAnimations(true);
        String script = System.getProperty("console.script", "");
        InputStream in = script.isEmpty() ? System.in : new FileInputStream(script);
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String l;
                while ((l = r.readLine()) != null) {
                    lines.add(l);
                }
            } catch (Exception e) {
                lines.add("# input error: " + e);
            }
            lines.add(EOF);
        }, "console-input");
        reader.setDaemon(true);
        reader.start();
        out.println("device console: " + app.getPackageName() + " (type 'help' for the commands)");
        lastTick = realMs();
        while (!quit) {
            String line = lines.poll();
            if (line == null) {
                guard(() -> pump(20));   // the device keeps running while nobody types
                continue;
            }
            if (line.equals(EOF)) {
                break;
            }
            String cmd = line.trim();
            if (cmd.isEmpty()) {
                continue;
            }
            if (cmd.startsWith("#")) {
                out.println(cmd);
                continue;
            }
            out.println("> " + cmd);
            guard(() -> command(cmd));
            guard(() -> pump(0));
        }
        out.println("device console: end");
        out.flush();
    }

    // ================================================================= commands

    private interface Action {
        void run() throws Exception;
    }

    private void command(String line) throws Exception {
        String[] w = line.split("\\s+");
        String rest = line.length() > w[0].length() ? line.substring(w[0].length()).trim() : "";
        switch (w[0]) {
            case "help": help(); break;
            case "start-app": startApp(); break;
            case "start": startClass(w); break;
            case "grant": grant(w); break;
            case "allow": answerPermission(true); break;
            case "deny": answerPermission(false); break;
            case "tap": tap(view(arg(w, 1)), false); break;
            case "longtap": tap(view(arg(w, 1)), true); break;
            case "hold": hold(view(arg(w, 1)), Long.parseLong(arg(w, 2))); break;
            case "tap-text": tap(viewWithText(rest), false); break;
            case "tap-row": tapRow(arg(w, 1), intArg(w, 2), false); break;
            case "tap-row-long": tapRow(arg(w, 1), intArg(w, 2), true); break;
            case "tap-child": tapChild(arg(w, 1), intArg(w, 2), arg(w, 3)); break;
            case "tap-key": tapKey(rest); break;
            case "swipe": swipe(w); break;
            case "type": type(arg(w, 1), rest.length() > w[1].length() ? rest.substring(w[1].length()).trim() : ""); break;
            case "ime": ime(arg(w, 1)); break;
            case "menu": menu(arg(w, 1), false); break;
            case "drawer": menu(arg(w, 1), true); break;
            case "back": back(); break;
            case "result": result(rest); break;
            case "wait": pump(w.length > 1 ? Long.parseLong(w[1]) : 1000); break;
            case "wait-for": waitFor(w); break;
            case "screen": screen(); break;
            case "shot": shot(rest); break;
            case "log":
                logOn = !logOn;
                ShadowLog.stream = logOn ? out : null;
                out.println("app log " + (logOn ? "on" : "off"));
                break;
            case "quit": quit = true; break;
            default: out.println("unknown command: " + w[0] + " (help lists them)");
        }
    }

    private void help() {
        out.println(String.join("\n",
                "start-app                  launch the app from its launcher icon",
                "start CLASS [k=v k:i=1 k:z=true k:l=1]  start an activity as 'am start' does",
                "grant PERMISSION...        grant in the system settings (CAMERA or android.permission.CAMERA)",
                "allow | deny               answer the system permission dialog",
                "tap ID | longtap ID        touch the visible view with that id (android:ID for framework ids)",
                "hold ID MS                 keep a finger on the view for MS ms of real time (hold-to-talk)",
                "tap-text TEXT              touch the visible view showing TEXT (dialog buttons; an icon by its \"name\")",
                "tap-row ID N | tap-row-long ID N   touch row N of a list (scrolls to it); on a Spinner: choose N",
                "tap-child ID N CHILDID     touch a view inside row N",
                "tap-key LABEL|CODE         touch a key of the on-screen KeyboardView",
                "swipe ID|- DX DY           drag a finger from the view's middle (- : the screen's) by DX,DY pixels",
                "type ID TEXT               replace the text of an input field, as typing does",
                "ime ID                     press the keyboard's action key (search/done/next) for a field",
                "menu ITEMID | drawer ITEMID  pick a toolbar / navigation menu item (drawer opens the drawer first)",
                "back                       the back key",
                "result FILE                the camera/gallery app hands FILE back to the app",
                "wait [MS] | wait-for TEXT [MS]   let time pass (default 1000) / until TEXT shows (default 10000)",
                "screen | shot FILE.png     print the screen / save a screenshot",
                "log                        app log lines on/off",
                "quit"));
    }

    private static String arg(String[] w, int i) {
        if (w.length <= i) {
            throw new IllegalArgumentException("missing argument " + i + " for " + w[0]);
        }
        return w[i];
    }

    private static int intArg(String[] w, int i) {
        return Integer.parseInt(arg(w, i));
    }

    // ---------------------------------------------------------------- starting

    private void startApp() {
        if (!stack.isEmpty()) {
            out.println("the app is already on screen");
            return;
        }
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
        if (ri == null) {
            throw new IllegalStateException("the manifest has no MAIN/LAUNCHER activity");
        }
        i.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launch(i, activityClass(ri.activityInfo.name), -1, null);
    }

    private void startClass(String[] w) throws Exception {
        String name = arg(w, 1);
        String pkg = app.getPackageName();
        if (name.startsWith(".")) {
            name = pkg + name;
        } else if (!name.contains(".")) {
            PackageInfo pi = app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            for (ActivityInfo ai : pi.activities) {
                if (ai.name.endsWith("." + name)) {
                    name = ai.name;
                }
            }
        }
        Intent i = new Intent().setComponent(new ComponentName(pkg, name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (int k = 2; k < w.length; k++) {
            int eq = w[k].indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("extra without '=': " + w[k]);
            }
            String key = w[k].substring(0, eq);
            String val = w[k].substring(eq + 1);
            if (key.endsWith(":i")) {
                i.putExtra(key.substring(0, key.length() - 2), Integer.parseInt(val));
            } else if (key.endsWith(":l")) {
                i.putExtra(key.substring(0, key.length() - 2), Long.parseLong(val));
            } else if (key.endsWith(":z")) {
                i.putExtra(key.substring(0, key.length() - 2), Boolean.parseBoolean(val));
            } else {
                i.putExtra(key.endsWith(":s") ? key.substring(0, key.length() - 2) : key, val);
            }
        }
        if (app.getPackageManager().resolveActivity(i, 0) == null) {
            throw new IllegalArgumentException("no such activity in the manifest: " + name);
        }
        Entry top = topEntry();
        if (top != null && top.ctl == null) {
            throw new IllegalStateException("another app is on screen: " + top.name());
        }
        launch(i, activityClass(name), -1, null);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("activity class missing: " + name, e);
        }
    }

    /** The app's own activity class an intent leads to, or null when it leads to another app. */
    private Class<? extends Activity> ownActivity(Intent i) {
        ComponentName cn = i.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
            if (ri == null || ri.activityInfo == null) {
                return null;
            }
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        if (!cn.getPackageName().equals(app.getPackageName())) {
            return null;
        }
        return activityClass(cn.getClassName());
    }

    private void launch(Intent intent, Class<? extends Activity> cls, int requestCode, Entry caller) {
        Entry prev = topEntry();
        if (prev != null) {
            pause(prev);
        }
        Entry e = new Entry();
        e.ctl = Robolectric.buildActivity(cls, intent);
        e.intent = intent;
        e.requestCode = requestCode;
        e.caller = caller;
        stack.add(e);
        event("activity: " + cls.getName() + (requestCode >= 0 ? " (for a result, request " + requestCode + ")" : ""));
        try {
            e.ctl.setup();
            e.resumed = true;
        } catch (RuntimeException ex) {
            stack.remove(e);
            throw ex;
        }
        if (prev != null) {
            stop(prev);
        }
    }

    private void pause(Entry e) {
        if (e.ctl != null && e.resumed) {
            e.resumed = false;
            e.ctl.pause();
        }
    }

    private void stop(Entry e) {
        pause(e);
        if (e.ctl != null && !e.stopped) {
            e.stopped = true;
            e.ctl.stop();
        }
    }

    private void destroy(Entry e) {
        stop(e);
        if (e.ctl != null) {
            e.ctl.destroy();
        }
    }

    /** Brings an activity back to the front; a pending result reaches it before onResume, as on Android. */
    private void returnTo(Entry e, String who, int requestCode, int resultCode, Intent data) {
        if (e.ctl == null) {
            return;
        }
        if (e.stopped) {
            e.stopped = false;
            e.ctl.restart();
        }
        if (requestCode < 0 && who == null && e.pendingRequest >= 0) {
            requestCode = e.pendingRequest;
            resultCode = e.pendingResult;
            data = e.pendingData;
            e.pendingRequest = -1;
        }
        if (requestCode >= 0 || who != null) {
            shadowOf(e.activity()).internalCallDispatchActivityResult(who, requestCode, resultCode, data);
        }
        if (!e.resumed) {
            e.resumed = true;
            e.ctl.resume();
        }
    }

    private Entry topEntry() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private Activity topActivity() {
        Entry e = topEntry();
        if (e == null) {
            throw new IllegalStateException("no app on screen (start-app starts it)");
        }
        if (e.ctl == null) {
            throw new IllegalStateException("another app is on screen: " + e.name() + " (result FILE or back)");
        }
        return e.activity();
    }

    // ---------------------------------------------------------------- the device running

    private static Field field(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long realMs() {
        return Clock.systemUTC().millis();
    }

    /** Lets the device run for ms of real time: the main looper and the clock advance together. */
    private void pump(long ms) throws Exception {
        long end = realMs() + ms;
        while (true) {
            long now = realMs();
            long dt = Math.max(0, now - lastTick);
            lastTick = now;
            shadowMainLooper().idleFor(Duration.ofMillis(dt));
            boolean changed = settle();
            Entry top = topEntry();
            List<View> shown = top == null || top.ctl == null ? new ArrayList<>() : windows();
            drawFrames(shown);
            surfaces(shown);
            report();
            if (changed) {
                continue;
            }
            long left = end - realMs();
            if (left <= 0 || quit) {
                return;
            }
            Thread.sleep(Math.min(left, 20));
        }
    }

    /**
     * The screen's next frame: windows whose views asked to be redrawn are drawn, as the display does
     * (Robolectric draws nothing by itself); slides and smooth scrolls (drawer, pager, fling) move on in draw.
     */
    private void drawFrames(List<View> windows) {
        for (View w : windows) {
            if (!w.isDirty() || w.getWidth() <= 0 || w.getHeight() <= 0) {
                continue;
            }
            if (frame == null || frame.getWidth() < w.getWidth() || frame.getHeight() < w.getHeight()) {
                frame = Bitmap.createBitmap(Math.max(w.getWidth(), frame == null ? 1 : frame.getWidth()),
                        Math.max(w.getHeight(), frame == null ? 1 : frame.getHeight()), Bitmap.Config.ARGB_8888);
            }
            try {
                // the frame's time, which view animations (Animation) run on, as the display sets it
                DRAWING_TIME.setLong(ATTACH_INFO.get(w), SystemClock.uptimeMillis());
            } catch (IllegalAccessException x) {
                throw new IllegalStateException(x);
            }
            w.draw(new Canvas(frame));
        }
    }

    /**
     * The display gives each shown SurfaceView (camera preview, video) a surface of its size, and takes it
     * back when the view is no longer shown: the holder's callbacks hear of both.
     */
    private void surfaces(List<View> windows) {
        Set<SurfaceView> shown = new HashSet<>();
        for (View w : windows) {
            Views.find(w, v -> {
                if (v instanceof SurfaceView && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0) {
                    shown.add((SurfaceView) v);
                }
                return false;   // visits every visible view
            });
        }
        for (SurfaceView v : new ArrayList<>(surfaces.keySet())) {
            if (!shown.contains(v)) {
                ShadowSurfaceView.FakeSurfaceHolder h = holder(v);
                surfaces.remove(v);
                for (SurfaceHolder.Callback c : new ArrayList<>(h.getCallbacks())) {
                    c.surfaceDestroyed(h);
                }
            }
        }
        for (SurfaceView v : shown) {
            ShadowSurfaceView.FakeSurfaceHolder h = holder(v);
            Point size = new Point(v.getWidth(), v.getHeight());
            Point was = surfaces.put(v, size);
            if (was == null) {
                for (SurfaceHolder.Callback c : new ArrayList<>(h.getCallbacks())) {
                    c.surfaceCreated(h);
                }
            }
            if (!size.equals(was)) {
                h.emitSurfaceChanged(h.getRequestedFormat(), size.x, size.y);
            }
        }
    }

    private static ShadowSurfaceView.FakeSurfaceHolder holder(SurfaceView v) {
        return ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
    }

    /** A finger held down for ms: the device runs meanwhile in real time (a recording lasts that long). */
    private void hold(long ms) {
        try {
            pump(ms);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Follows what the app asked of the system: started activities, finished activities. */
    private boolean settle() {
        boolean changed = false;
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult ifr;
        while ((ifr = shadowOf(app).getNextStartedActivityForResult()) != null) {
            started.add(0, ifr);
        }
        shadowOf(app).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult s : started) {
            changed = true;
            started(s.intent, s.requestCode);
        }
        for (Entry e : new ArrayList<>(stack)) {
            if (e.ctl == null || !e.activity().isFinishing()) {
                continue;
            }
            changed = true;
            boolean wasTop = e == topEntry();
            stack.remove(e);
            event("finished: " + e.name());
            ShadowActivity se = shadowOf(e.activity());
            boolean delivered = false;
            if (wasTop) {
                pause(e);
                Entry t = topEntry();
                if (t != null && t.ctl != null) {
                    delivered = e.caller == t && e.requestCode >= 0;
                    returnTo(t, null, delivered ? e.requestCode : -1, se.getResultCode(), se.getResultIntent());
                }
            }
            if (!delivered && e.requestCode >= 0 && stack.contains(e.caller)) {
                // the caller is not on top: it gets the result when it comes back, as on Android
                e.caller.pendingRequest = e.requestCode;
                e.caller.pendingResult = se.getResultCode();
                e.caller.pendingData = se.getResultIntent();
            }
            destroy(e);
            if (stack.isEmpty()) {
                event("no activity left: the app is closed (start-app starts it again)");
            }
        }
        return changed;
    }

    private void started(Intent i, int requestCode) {
        Entry caller = topEntry();
        if (caller != null && caller.ctl == null) {
            caller = null;
        }
        if (PERMISSION_ACTION.equals(i.getAction())) {
            permissionRequest(caller, i, requestCode);
            return;
        }
        Class<? extends Activity> cls = ownActivity(i);
        if (cls == null) {
            otherApp(caller, i, requestCode);
            return;
        }
        int flags = i.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int k = stack.size() - 1; k >= 0; k--) {
                Entry e = stack.get(k);
                if (e.ctl != null && e.activity().getClass() == cls) {
                    while (topEntry() != e) {
                        Entry x = stack.remove(stack.size() - 1);
                        event("finished (clear top): " + x.name());
                        destroy(x);
                    }
                    if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        e.ctl.newIntent(i);
                        returnTo(e, null, -1, 0, null);
                        return;
                    }
                    e.activity().finish();   // the old instance goes; the new one starts below
                    break;
                }
            }
        }
        List<Entry> below = new ArrayList<>(stack);
        launch(i, cls, requestCode, caller);
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry b : below) {
                stack.remove(b);
                event("finished (clear task): " + b.name());
                destroy(b);
            }
        }
    }

    private void otherApp(Entry caller, Intent i, int requestCode) {
        String a = i.getAction() == null ? "" : i.getAction();
        Entry e = new Entry();
        e.intent = i;
        e.requestCode = requestCode;
        e.caller = caller;
        e.kind = a.equals(MediaStore.ACTION_IMAGE_CAPTURE) || a.equals(MediaStore.ACTION_VIDEO_CAPTURE) ? "camera app"
                : a.equals(Intent.ACTION_PICK) || a.equals(Intent.ACTION_GET_CONTENT) || a.equals(Intent.ACTION_OPEN_DOCUMENT)
                ? "gallery app" : "another app";
        if (caller != null) {
            stop(caller);
        }
        stack.add(e);
        Object outUri = i.getExtras() == null ? null : i.getExtras().get(MediaStore.EXTRA_OUTPUT);
        event(e.kind + " opened: " + i + (outUri != null ? " output=" + outUri : "")
                + (requestCode >= 0 ? " — answer: result FILE, or back" : " — back returns to the app"));
    }

    // ---------------------------------------------------------------- permissions

    private boolean declared(String perm) {
        try {
            PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            return pi.requestedPermissions != null && Arrays.asList(pi.requestedPermissions).contains(perm);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean granted(String perm) {
        return app.checkPermission(perm, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private void permissionRequest(Entry caller, Intent i, int requestCode) {
        String[] names = i.getStringArrayExtra(PERMISSION_NAMES);
        if (names == null) {
            names = new String[0];
        }
        boolean ask = false;
        for (String n : names) {
            ask |= declared(n) && !granted(n);
        }
        Entry e = new Entry();
        e.intent = i;
        e.requestCode = requestCode;
        e.caller = caller;
        e.kind = "permission dialog";
        if (!ask) {
            finishPermission(e, false);   // nothing to ask: the system answers at once
            return;
        }
        if (caller != null) {
            pause(caller);
        }
        stack.add(e);
        event("permission dialog: allow " + String.join(", ", names) + "? — answer: allow, or deny");
    }

    private void answerPermission(boolean allow) {
        Entry e = topEntry();
        if (e == null || !"permission dialog".equals(e.kind)) {
            throw new IllegalStateException("no permission dialog on screen");
        }
        stack.remove(e);
        finishPermission(e, allow);
    }

    private void finishPermission(Entry e, boolean allow) {
        String[] names = e.intent.getStringArrayExtra(PERMISSION_NAMES);
        if (names == null) {
            names = new String[0];
        }
        int[] results = new int[names.length];
        for (int k = 0; k < names.length; k++) {
            if (allow && declared(names[k])) {
                shadowOf(app).grantPermissions(names[k]);
            } else if (!granted(names[k])) {
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(names[k], true);
            }
            results[k] = granted(names[k]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        out.println("permissions: " + describePermissions(names, results));
        Intent data = new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results);
        if (e.caller != null) {
            returnTo(e.caller, PERMISSION_WHO, e.requestCode, Activity.RESULT_OK, data);
        }
    }

    private static String describePermissions(String[] names, int[] results) {
        List<String> s = new ArrayList<>();
        for (int k = 0; k < names.length; k++) {
            s.add(names[k] + (results[k] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied"));
        }
        return String.join(", ", s);
    }

    private void grant(String[] w) {
        for (int k = 1; k < w.length; k++) {
            String p = w[k].contains(".") ? w[k] : "android.permission." + w[k];
            if (!declared(p)) {
                out.println(p + ": not in the manifest, the system does not grant it");
                continue;
            }
            shadowOf(app).grantPermissions(p);
            out.println(p + ": granted");
        }
    }

    // ---------------------------------------------------------------- other apps answering

    private void result(String path) throws Exception {
        Entry e = topEntry();
        if (e == null || e.ctl != null || "permission dialog".equals(e.kind)) {
            throw new IllegalStateException("no camera/gallery app is waiting for a file");
        }
        File f = file(path);
        if (!f.isFile()) {
            throw new IllegalArgumentException("no such file: " + path);
        }
        Intent data = null;
        if ("camera app".equals(e.kind)) {
            Object o = e.intent.getExtras() == null ? null : e.intent.getExtras().get(MediaStore.EXTRA_OUTPUT);
            if (!(o instanceof Uri)) {
                throw new IllegalStateException("the app gave the camera no EXTRA_OUTPUT");
            }
            Uri uri = (Uri) o;
            try (InputStream is = new FileInputStream(f);
                 OutputStream os = "file".equals(uri.getScheme()) ? new FileOutputStream(uri.getPath())
                         : app.getContentResolver().openOutputStream(uri)) {
                is.transferTo(os);
            }
            out.println("camera wrote " + f.length() + " bytes to " + uri);
        } else if ("gallery app".equals(e.kind)) {
            Uri uri = Gallery.add(f.getAbsoluteFile());
            data = new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            out.println("gallery picked " + uri + " = " + f.getAbsolutePath());
        } else {
            data = new Intent().setData(Uri.fromFile(f.getAbsoluteFile()));
        }
        stack.remove(e);
        event("closed: " + e.kind);
        if (e.caller != null && e.caller == topEntry()) {
            returnTo(e.caller, null, e.requestCode, Activity.RESULT_OK, data);
        }
    }

    // ---------------------------------------------------------------- finding views

    private List<View> windows() {
        Activity top = topActivity();
        List<Activity> all = new ArrayList<>();
        for (Entry e : stack) {
            if (e.ctl != null) {
                all.add(e.activity());
            }
        }
        return Views.windows(top, all);
    }

    private View view(String idName) {
        int id = Views.idByName(app, idName);
        List<View> ws = windows();
        View v = Views.findInWindows(ws, x -> x.getId() == id);
        if (v == null) {
            for (View w : ws) {
                if (Views.find(w, x -> x.getId() == id) != null) {
                    throw new IllegalArgumentException(idName + " is under a dialog: the dialog takes the touches");
                }
            }
            throw new IllegalArgumentException("no visible view " + idName + " on screen");
        }
        return v;
    }

    private View viewWithText(String text) {
        if (text.isEmpty()) {
            throw new IllegalArgumentException("tap-text needs a text");
        }
        List<View> ws = windows();
        View v = Views.findInWindows(ws, x -> text.equals(trim(Views.text(x))));
        if (v == null) {
            v = Views.findInWindows(ws, x -> Views.text(x) != null && Views.text(x).contains(text));
        }
        if (v == null) {
            v = Views.findInWindows(ws, x -> text.equals(Views.description(x)));   // an icon, by what it stands for
        }
        if (v == null) {
            throw new IllegalArgumentException("no visible text \"" + text + "\" on screen");
        }
        return v;
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static String label(View v) {
        String id = Views.idName(v);
        String t = Views.text(v) != null ? Views.text(v) : Views.description(v);
        return (id != null ? "[" + id + "] " : "") + Views.typeName(v)
                + (t != null ? " \"" + t.replace("\n", "\\n") + "\"" : "");
    }

    // ---------------------------------------------------------------- touching

    private void tap(View v, boolean longPress) {
        if (!v.isEnabled()) {
            out.println("note: " + label(v) + " is disabled");
        }
        View took = Views.touch(v, longPress, () -> hold(ViewConfiguration.getLongPressTimeout() + 100));
        out.println((longPress ? "long-tapped " : "tapped ") + label(v)
                + (took == null ? " — nothing took the touch" : took != v ? " — taken by " + label(took) : ""));
    }

    private void hold(View v, long ms) {
        if (!v.isEnabled()) {
            out.println("note: " + label(v) + " is disabled");
        }
        long t0 = realMs();
        View took = Views.touch(v, true, () -> hold(ms));
        out.println(took == null ? "touched " + label(v) + " — nothing took the touch, the finger went up"
                : "held " + label(v) + " for " + (realMs() - t0) + " ms" + (took != v ? " — taken by " + label(took) : ""));
    }

    private View row(String listId, int n) throws Exception {
        View list = view(listId);
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            int count = rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
            if (n < 0 || n >= count) {
                throw new IllegalArgumentException(listId + " has " + count + " rows");
            }
            RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(n);
            if (vh == null || !Views.visible(vh.itemView)) {
                rv.scrollToPosition(n);   // the user scrolls the row into view
                pump(100);
                vh = rv.findViewHolderForAdapterPosition(n);
            }
            if (vh == null) {
                throw new IllegalStateException("row " + n + " of " + listId + " did not come into view");
            }
            return vh.itemView;
        }
        if (list instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) list;
            if (n < 0 || n >= av.getCount()) {
                throw new IllegalArgumentException(listId + " has " + av.getCount() + " rows");
            }
            if (n < av.getFirstVisiblePosition() || n > av.getLastVisiblePosition()) {
                av.setSelection(n);
                pump(100);
            }
            View c = av.getChildAt(n - av.getFirstVisiblePosition());
            if (c == null) {
                throw new IllegalStateException("row " + n + " of " + listId + " did not come into view");
            }
            return c;
        }
        throw new IllegalArgumentException(listId + " is not a list (" + list.getClass().getName() + ")");
    }

    private void tapRow(String listId, int n, boolean longPress) throws Exception {
        View list = view(listId);
        if (list instanceof Spinner) {
            // the choice a user makes in the spinner's drop-down
            ((Spinner) list).setSelection(n);
            out.println("chose #" + n + " in " + listId);
            return;
        }
        View r = row(listId, n);
        if (list instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) list;
            long id = av.getAdapter().getItemId(n);
            if (longPress) {
                AdapterView.OnItemLongClickListener l = av.getOnItemLongClickListener();
                boolean took = l != null && av.isLongClickable() && l.onItemLongClick(av, r, n, id);
                out.println("long-tapped row " + n + " of " + listId + (took ? "" : " — nothing took it"));
            } else {
                boolean took = av.performItemClick(r, n, id);
                out.println("tapped row " + n + " of " + listId + (took ? "" : " — nothing took it"));
            }
            return;
        }
        View took = Views.touch(r, longPress, () -> hold(ViewConfiguration.getLongPressTimeout() + 100));
        out.println((longPress ? "long-tapped" : "tapped") + " row " + n + " of " + listId
                + (took == null ? " — nothing took the touch" : ""));
    }

    private void tapChild(String listId, int n, String childId) throws Exception {
        View r = row(listId, n);
        int id = Views.idByName(app, childId);
        View c = Views.find(r, x -> x.getId() == id);
        if (c == null) {
            throw new IllegalArgumentException("row " + n + " of " + listId + " shows no " + childId);
        }
        tap(c, false);
    }

    private void tapKey(String key) {
        View kv = Views.findInWindows(windows(), x -> x instanceof KeyboardView);
        if (kv == null) {
            throw new IllegalStateException("no keyboard on screen");
        }
        Keyboard.Key k = Views.touchKey((KeyboardView) kv, key);
        if (k == null) {
            throw new IllegalArgumentException("the keyboard has no key " + key);
        }
        out.println("key " + (k.label != null ? k.label : "") + " (" + k.codes[0] + ")");
    }

    private void swipe(String[] w) {
        View v;
        if (arg(w, 1).equals("-")) {
            List<View> ws = windows();
            v = ws.get(ws.size() - 1);
        } else {
            v = view(w[1]);
        }
        float dx = Float.parseFloat(arg(w, 2));
        float dy = Float.parseFloat(arg(w, 3));
        Views.swipe(v, dx, dy, this::hold);
        out.println("swiped from " + (w[1].equals("-") ? "the middle of the screen" : label(v)) + " by " + dx + "," + dy);
    }

    private void type(String idName, String text) {
        View v = view(idName);
        if (!(v instanceof TextView) || !((TextView) v).onCheckIsTextEditor()) {
            throw new IllegalArgumentException(idName + " is no input field (" + v.getClass().getName() + ")");
        }
        TextView tv = (TextView) v;
        if (!tv.isEnabled() || !tv.isFocusable()) {
            throw new IllegalStateException(idName + " takes no typing (disabled or not focusable): tap it");
        }
        tv.requestFocus();
        Editable ed = tv.getEditableText();
        ed.replace(0, ed.length(), text);
        out.println(idName + " = \"" + tv.getText() + "\"");
    }

    private void ime(String idName) {
        View v = view(idName);
        if (!(v instanceof TextView)) {
            throw new IllegalArgumentException(idName + " is no input field");
        }
        TextView tv = (TextView) v;
        int action = tv.getImeActionId() != 0 ? tv.getImeActionId() : tv.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        if (action == EditorInfo.IME_ACTION_UNSPECIFIED) {
            action = tv.focusSearch(View.FOCUS_FORWARD) != null ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE;
        }
        tv.requestFocus();
        tv.onEditorAction(action);
        out.println("keyboard action " + action + " on " + idName);
    }

    private static Menu menuOf(View v) {
        try {
            Method m = v.getClass().getMethod("getMenu");
            if (Menu.class.isAssignableFrom(m.getReturnType())) {
                return (Menu) m.invoke(v);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // not a view with a menu
        }
        return null;
    }

    private static View findShown(View root, java.util.function.Predicate<View> p) {
        if (!root.isShown()) {
            return null;
        }
        if (p.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = findShown(g.getChildAt(i), p);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private void menu(String itemName, boolean drawer) throws Exception {
        int id = Views.idByName(app, itemName);
        List<View> ws = windows();
        if (drawer) {
            View d = findShown(ws.get(0), x -> x instanceof DrawerLayout);
            if (d == null) {
                throw new IllegalStateException("no drawer on screen");
            }
            ((DrawerLayout) d).openDrawer(GravityCompat.START, false);   // the swipe that opens it
            pump(300);
            ws = windows();
        }
        for (int k = ws.size() - 1; k >= 0; k--) {
            View holder = findShown(ws.get(k), x -> {
                Menu m = menuOf(x);
                return m != null && m.findItem(id) != null;
            });
            if (holder != null) {
                Menu m = menuOf(holder);
                MenuItem it = m.findItem(id);
                if (!it.isVisible() || !it.isEnabled()) {
                    throw new IllegalStateException("menu item " + itemName + " is " + (it.isVisible() ? "disabled" : "hidden"));
                }
                boolean took = m.performIdentifierAction(id, 0);
                out.println("menu " + itemName + " \"" + it.getTitle() + "\" in " + holder.getClass().getSimpleName()
                        + (took ? "" : " — nothing took it"));
                return;
            }
        }
        Activity a = topActivity();
        Menu om = shadowOf(a).getOptionsMenu();
        if (om != null && om.findItem(id) != null && om.findItem(id).isVisible()) {
            boolean took = shadowOf(a).clickMenuItem(id);
            out.println("menu " + itemName + " (options menu)" + (took ? "" : " — nothing took it"));
            return;
        }
        throw new IllegalArgumentException("no menu on screen has " + itemName);
    }

    private void back() {
        Entry e = topEntry();
        if (e == null) {
            throw new IllegalStateException("no app on screen");
        }
        if (e.ctl == null) {
            if ("permission dialog".equals(e.kind)) {
                answerPermission(false);
                return;
            }
            stack.remove(e);
            event("closed: " + e.kind);
            if (e.caller != null && e.caller == topEntry()) {
                returnTo(e.caller, null, e.requestCode, Activity.RESULT_CANCELED, null);
            } else if (topEntry() != null) {
                returnTo(topEntry(), null, -1, 0, null);
            }
            return;
        }
        List<View> ws = windows();
        View w = ws.get(ws.size() - 1);
        long now = SystemClock.uptimeMillis();
        boolean down = w.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        boolean up = w.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        out.println("back" + (down || up ? "" : " — nothing took the key"));
    }

    // ---------------------------------------------------------------- looking

    private void waitFor(String[] w) throws Exception {
        String text = arg(w, 1);
        long ms = w.length > 2 ? Long.parseLong(w[2]) : 10000;
        long end = realMs() + ms;
        while (realMs() < end) {
            pump(50);
            if (onScreen(text)) {
                out.println("\"" + text + "\" is on screen");
                return;
            }
        }
        out.println("timeout: \"" + text + "\" did not show in " + ms + " ms");
    }

    private boolean onScreen(String text) {
        Entry e = topEntry();
        if (e == null || e.ctl == null) {
            return false;
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast.contains(text)) {
            return true;
        }
        return Views.findInWindows(windows(), x -> Views.text(x) != null && Views.text(x).contains(text)) != null;
    }

    private void screen() {
        Entry e = topEntry();
        if (e == null) {
            out.println("(home screen: the app has no activity)");
            return;
        }
        if (e.ctl == null) {
            out.println("== " + e.name() + " is on screen: " + e.intent);
            return;
        }
        Activity a = e.activity();
        StringBuilder b = new StringBuilder();
        View tb = findShown(a.getWindow().getDecorView(),
                x -> x instanceof androidx.appcompat.widget.Toolbar || x instanceof android.widget.Toolbar);
        CharSequence title = tb instanceof androidx.appcompat.widget.Toolbar ? ((androidx.appcompat.widget.Toolbar) tb).getTitle()
                : tb instanceof android.widget.Toolbar ? ((android.widget.Toolbar) tb).getTitle() : a.getTitle();
        b.append("== ").append(a.getClass().getName()).append("  title \"").append(title).append("\"\n");
        View decor = a.getWindow().peekDecorView();
        for (View w : windows()) {
            if (w != decor) {
                b.append("-- ").append(windowKind(w)).append('\n');
            }
            Views.print(w, w == decor ? "" : "   ", b);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            b.append("latest toast: \"").append(toast).append("\"\n");
        }
        out.print(b);
    }

    private static String windowKind(View w) {
        String n = w.getClass().getName();
        if (n.contains("Popup")) {
            return "popup";
        }
        return "dialog";
    }

    /** A file name of a command; a relative one is taken from the folder run.sh was called from. */
    private static File file(String name) {
        File f = new File(name);
        return f.isAbsolute() ? f : new File(System.getProperty("console.dir", "."), name);
    }

    private void shot(String file) throws Exception {
        if (file.isEmpty()) {
            throw new IllegalArgumentException("shot needs a file name");
        }
        android.util.DisplayMetrics dm = topActivity().getResources().getDisplayMetrics();
        File f = file(file);
        Views.shot(windows(), dm.widthPixels, dm.heightPixels, f);
        out.println("saved " + f + " (" + dm.widthPixels + "x" + dm.heightPixels + ")");
    }

    // ---------------------------------------------------------------- events and errors

    private void event(String s) {
        out.println("* " + s);
    }

    /** Prints what newly appeared: toasts, dialogs, popups. */
    private void report() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (int k = toastsSeen; k < toasts.size(); k++) {
            event("toast: " + toastText(toasts.get(k)));
        }
        toastsSeen = toasts.size();
        Entry e = topEntry();
        if (e == null || e.ctl == null) {
            return;
        }
        View decor = e.activity().getWindow().peekDecorView();
        List<View> ws = windows();
        seenWindows.retainAll(ws);
        for (View w : ws) {
            if (w != decor && seenWindows.add(w)) {
                List<String> toks = new ArrayList<>();
                Views.rowTokens(w, toks);
                event(windowKind(w) + ": " + String.join(" | ", toks));
            }
        }
    }

    private static String toastText(Toast t) {
        try {
            Object sh = Shadow.extract(t);
            Field f = ShadowToast.class.getDeclaredField("text");
            f.setAccessible(true);
            Object s = f.get(sh);
            if (s != null) {
                return s.toString();
            }
        } catch (ReflectiveOperationException e) {
            // fall through to the view
        }
        if (t.getView() != null) {
            List<String> toks = new ArrayList<>();
            Views.rowTokens(t.getView(), toks);
            return String.join(" | ", toks);
        }
        return "?";
    }

    private void guard(Action a) {
        try {
            a.run();
        } catch (Throwable t) {
            if (isAppCrash(t)) {
                out.println("* CRASH of the app on the main thread:");
                printTrace(t, true);
                Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
                if (h != null) {
                    // as on a device: the app's own crash handler gets it
                    try {
                        h.uncaughtException(Thread.currentThread(), t);
                    } catch (Throwable t2) {
                        out.println("* the crash handler failed too: " + t2);
                    }
                }
            } else if (t instanceof IllegalArgumentException || t instanceof IllegalStateException) {
                out.println("error: " + t.getMessage());
            } else {
                out.println("console error:");
                printTrace(t, false);
            }
        }
    }

    /** The stack trace down to where the console ran the device (the frames below are the console's own). */
    private void printTrace(Throwable t, boolean appOnly) {
        String prefix = "";
        for (Throwable c = t; c != null; c = c.getCause()) {
            out.println(prefix + c);
            int n = 0;
            for (StackTraceElement s : c.getStackTrace()) {
                String cn = s.getClassName();
                if (cn.startsWith("org.robolectric.shadows.ShadowPausedLooper") || cn.startsWith("org.junit.")
                        || (appOnly && cn.startsWith("console.")) || n++ >= 40) {
                    break;
                }
                out.println("\tat " + s);
            }
            prefix = "Caused by: ";
        }
    }

    /** True when app code is on the stack (a fault of the app, not of a command). */
    private static boolean isAppCrash(Throwable t) {
        String[] device = {"console.", "org.robolectric.", "android.", "androidx.", "com.android.", "java.",
                "javax.", "jdk.", "sun.", "org.junit.", "com.google.", "kotlin.", "dalvik.", "libcore."};
        for (Throwable c = t; c != null; c = c.getCause()) {
            for (StackTraceElement s : c.getStackTrace()) {
                boolean dev = false;
                for (String p : device) {
                    dev |= s.getClassName().startsWith(p);
                }
                if (!dev) {
                    return true;
                }
            }
        }
        return false;
    }
}
