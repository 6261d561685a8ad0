package com.qs.qserp.testing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.navigation.NavigationView;
import com.qs.qserp.AppApplication;
import com.qs.qserp.AppService;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Constant;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.ui.LoginActivity;
import com.qs.qserp.ui.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import console.DeviceMedia;
import console.DeviceServices;
import im.xmpp.smack.server.SmackService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device side of one test: a JUnit rule (AppTest gives it to every test as {@code s}) that plays the phone
 * and its user around the app, which runs against the shared servers (stubs/run-servers.sh start).
 * <p>Before each test: a fresh process (the app's static state of an earlier test cleared; its folders
 * AppApplication.path, tmpPic, chatCache, uploadPath on this test's external storage), the app's database
 * folder emptied, the device's microphone and media player (console.DeviceMedia: the microphone records in real
 * time, the player reads a file's length from its header) and the XMPP trust store put where the app's
 * MemorizingTrustManager reads it (files/KeyStore.p12: the user has remembered the server's certificate). After it: screens destroyed, the app's services stopped (its XMPP login closed, so the
 * next test's login of the same account is no conflict), other devices logged out, a published version withdrawn.
 * <ul>
 * <li>{@code tapIcon()} taps the launcher icon; {@code launch()} taps it and follows the app until it shows
 * LoginActivity or MainActivity. The user allows each permission the app asks for ({@code asked} lists them).</li>
 * <li>{@code login(user, password)} types both into LoginActivity's form and taps sign in (no wait);
 * {@code loginAs(user)} = launch + login with the data file's password + wait for MainActivity (returned).</li>
 * <li>{@code start(intent)} / {@code start(Class, "key", value, ...)}: the current screen starts an activity with
 * extras as the app sets them; returns it once on top. startActivityForResult results go back to the caller.</li>
 * <li>{@code current()}, {@code waitFor(Class)} (until that activity is on top), {@code waitUntil(what, cond)}
 * (pumps the main looper, follows activity starts/finishes, sleeps while Smack/HTTP threads work; fails after
 * {@code TIMEOUT} ms with the screen state), {@code pump()} once.</li>
 * <li>Views of the top dialog, else of the current screen: {@code view(id)}, {@code text(id)},
 * {@code type(id, text)}, {@code click(id)} (view must be shown and enabled); {@code drawer(itemId)} opens the
 * navigation drawer and picks the item; {@code menu(itemId)} picks an options-menu item; {@code back()}.</li>
 * <li>{@code dialog()} (top showing dialog or null), {@code dialogText()} (its visible texts),
 * {@code dialogButton(DialogInterface.BUTTON_POSITIVE)}; {@code toasted(text)}, {@code toast()} (latest).</li>
 * <li>{@code external()}: intents for other apps (installer, settings, camera) the app started.</li>
 * <li>{@code robotLogMark()} + {@code activationCode(user, mark)}: the code the robot "sent by SMS" after mark.</li>
 * <li>{@code otherDevice(user)}: the same account logged in elsewhere (plain Smack, XmppDevice);
 * {@code XmppDevice.ask(user, method, json)}: one RPC to the robot as that user, from a short extra login.</li>
 * <li>{@code publishVersion(version, force, log, apk)}: the HTTP stand-in serves a new version (until teardown).</li>
 * </ul>
 * Typical screen test: {@code s.loginAs("zhangsan"); FooActivity a = s.start(FooActivity.class, "id", 3);
 * s.waitUntil("rows", () -> a.list.getAdapter().getItemCount() > 1); s.click(R.id.btn_save);
 * s.waitUntil("saved", () -> s.toasted("保存成功"));}
 */
public class Session extends ExternalResource {
    public static final long TIMEOUT = 30_000;
    static final Path REPO = Paths.get(System.getProperty("user.dir"));
    static final Path TRUST = Paths.get(env("QSERP_XMPP_DIR", "/tmp/qserp-xmpp"), "certs", "xmpp-trust.p12");
    public static final Path ROBOT_LOG = Paths.get(env("QSERP_RUN_DIR", "/tmp/qserp-run"), "robot.log");
    static final String VERSION_URL = "http://app.example/version/";
    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** Permissions the app asked the user for (the user allowed each). */
    public final List<String> asked = new ArrayList<>();
    private final List<Screen> stack = new ArrayList<>();
    private final List<Intent> external = new ArrayList<>();
    private final List<XmppDevice> devices = new ArrayList<>();
    private Application app;
    private String withdrawVersion;
    private long lastPump;
    /** The uncaught-exception handler before any app set its own: back in force between tests. */
    private static Thread.UncaughtExceptionHandler jvmHandler;
    private static boolean jvmHandlerKnown;

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;
        boolean resumed = true;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private static String env(String name, String def) {
        String v = System.getenv(name);
        return v == null || v.isEmpty() ? def : v;
    }

    @Override
    protected void before() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        if (!jvmHandlerKnown) {
            // the first app of this JVM chained to the handler the JVM had before any app
            jvmHandler = (Thread.UncaughtExceptionHandler) field(AppApplication.class, "defaultExceptionHandler")
                    .get(app);
            jvmHandlerKnown = true;
        }
        freshProcess();
        freshStorage();
        DeviceMedia.install();
        File keyStore = new File(app.getFilesDir(), "KeyStore.p12");
        assertTrue("no XMPP trust store " + TRUST + ": start the servers (stubs/run-servers.sh start)",
                Files.isRegularFile(TRUST));
        Files.copy(TRUST, keyStore.toPath(), StandardCopyOption.REPLACE_EXISTING);
        lastPump = System.nanoTime();
    }

    /** The app's process-wide state as a newly started process has it (Robolectric keeps statics between tests). */
    private static void freshProcess() throws Exception {
        AppService.sInititem = null;
        Constant.COMPANY_ID = null;
        AppApplication.logined = false;
        AppApplication.mUserToken = null;
        setStatic(AppApplication.class, "mUsername", null);
        setStatic(AppApplication.class, "mPassword", null);
        // the app's folders, as AppApplication computes them at start, on this test's external storage
        String base = Environment.getExternalStorageDirectory() + File.separator + ".erp" + File.separator;
        AppApplication.path = base;
        AppApplication.tmpPic = base + ".tmpPic" + File.separator;
        AppApplication.chatCache = base + ".chat" + File.separator;
        AppApplication.uploadPath = base + ".uploadPic" + File.separator;
        // FileProvider's roots, read once per process from the storage of that time
        Object roots = field(FileProvider.class, "sCache").get(null);
        synchronized (roots) {
            ((Map<?, ?>) roots).clear();
        }
        Object lifecycle = AppApplication.getActivityLifecycle();
        for (Field f : lifecycle.getClass().getDeclaredFields()) {
            if (f.getType() == int.class) {
                f.setAccessible(true);
                f.setInt(lifecycle, 0);
            }
        }
        Misc.closePDialog();
    }

    /**
     * The app's folder on this test's external storage, and its database folder (AppApplication.DATA_STORAGE_PATH
     * is final: it stays where the first test's storage was) emptied, as on a new device.
     */
    private static void freshStorage() throws java.io.IOException {
        for (String dir : new String[]{AppApplication.DATA_STORAGE_PATH, AppApplication.path}) {
            Path erp = Paths.get(dir);
            if (Files.exists(erp)) {
                try (java.util.stream.Stream<Path> all = Files.walk(erp)) {
                    for (Path p : (Iterable<Path>) all.sorted(java.util.Comparator.reverseOrder())::iterator) {
                        Files.delete(p);
                    }
                }
            }
            Files.createDirectories(erp);
        }
    }

    @Override
    protected void after() {
        List<Service> services = DeviceServices.services();
        for (XmppDevice d : devices) {
            d.close();
        }
        for (int k = stack.size() - 1; k >= 0; k--) {
            Screen sc = stack.get(k);
            if (sc.resumed) {
                sc.controller.pause();
            }
            if (!sc.stopped) {
                sc.controller.stop();
            }
            sc.controller.destroy();
        }
        stack.clear();
        idleLooper();
        app.stopService(AppService.SERVICE_INTENT);
        idleLooper();
        DeviceServices.reset();   // services still running end with the process
        // a dead process hears nothing more: late events of the closed XMPP connection (Smack's threads) are dropped
        for (Service svc : services) {
            if (svc instanceof SmackService) {
                ((SmackService) svc).mClientMessenger = null;
            }
        }
        Misc.closePDialog();
        if (withdrawVersion != null) {
            http("PUT", VERSION_URL + "sun.js", withdrawVersion.getBytes(StandardCharsets.UTF_8));
        }
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void setStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        field(c, name).set(null, value);
    }

    // ------------------------------------------------------------------ the device's loop

    private void idleLooper() {
        long now = System.nanoTime();
        long ms = Math.min(1000, Math.max(0, (now - lastPump) / 1_000_000));
        lastPump = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs what is due on the main thread (the clock follows real time) and follows activity starts and finishes. */
    public void pump() {
        boolean changed;
        do {
            idleLooper();
            changed = followStarts();
            changed |= followFinishes();
        } while (changed);
    }

    /** Pumps until cond holds; fails after TIMEOUT ms, telling what was awaited and what the screen shows. */
    public void waitUntil(String what, BooleanSupplier cond) {
        waitUntil(what, cond, TIMEOUT);
    }

    public void waitUntil(String what, BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            pump();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail(what + ": not within " + timeoutMs + " ms; " + state());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until an activity of the class is on top and returns it. */
    public <T extends Activity> T waitFor(Class<T> cls) {
        waitUntil(cls.getSimpleName() + " on top", () -> cls.isInstance(current()));
        return cls.cast(current());
    }

    /** The activity on top, or null. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** What the device shows now, for failure messages. */
    public String state() {
        Dialog d = dialog();
        return "screen " + (current() == null ? "none" : current().getClass().getSimpleName()
                + " [" + texts(current().getWindow().getDecorView()) + "]")
                + ", dialog " + (d == null ? "none" : "[" + texts(d.getWindow().getDecorView()) + "]")
                + ", latest toast " + ShadowToast.getTextOfLatestToast();
    }

    private boolean followStarts() {
        ShadowApplication sa = shadowOf(app);
        Intent intent = sa.getNextStartedActivity();
        if (intent == null) {
            return false;
        }
        ShadowActivity.IntentForResult forResult = sa.peekNextStartedActivityForResult();
        int requestCode = -1;
        if (forResult != null && forResult.intent.filterEquals(intent)) {
            sa.getNextStartedActivityForResult();
            requestCode = forResult.requestCode;
        }
        if (PERMISSION_REQUEST.equals(intent.getAction())) {
            allowPermissions(intent);
            return true;
        }
        Class<? extends Activity> cls = activityClass(intent);
        if (cls == null) {
            external.add(intent);
            return true;
        }
        Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && top.resumed) {
            top.controller.pause();
            top.resumed = false;
        }
        ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, intent).setup();
        stack.add(new Screen(started, top == null ? null : top.activity(), requestCode));
        if (top != null && !top.stopped) {
            top.controller.stop();
            top.stopped = true;
        }
        return true;
    }

    private boolean followFinishes() {
        boolean changed = false;
        for (int k = stack.size() - 1; k >= 0; k--) {
            Screen sc = stack.get(k);
            if (!sc.activity().isFinishing()) {
                continue;
            }
            boolean wasTop = k == stack.size() - 1;
            if (sc.resumed) {
                sc.controller.pause();
                sc.resumed = false;
            }
            stack.remove(k);
            if (wasTop && !stack.isEmpty()) {
                Screen below = stack.get(stack.size() - 1);
                if (below.stopped) {
                    below.controller.restart();
                    below.stopped = false;
                }
                if (sc.requestCode >= 0 && sc.caller == below.activity()) {
                    ShadowActivity result = shadowOf(sc.activity());
                    shadowOf(below.activity()).callOnActivityResult(sc.requestCode, result.getResultCode(),
                            result.getResultIntent());
                }
                below.controller.resume();
                below.resumed = true;
            }
            if (!sc.stopped) {
                sc.controller.stop();
            }
            sc.controller.destroy();
            changed = true;
        }
        return changed;
    }

    /** The device's permission dialog: the user allows what the top activity asked for. */
    private void allowPermissions(Intent request) {
        Activity top = current();
        String[] names = request.getStringArrayExtra(PERMISSION_NAMES);
        shadowOf(app).grantPermissions(names);
        asked.addAll(Arrays.asList(names));
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        Intent answer = new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results);
        shadowOf(top).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(top).getLastRequestedPermission().requestCode, Activity.RESULT_OK, answer);
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        String pkg = app.getPackageName();
        String name;
        ComponentName cn = intent.getComponent();
        if (cn != null) {
            name = pkg.equals(cn.getPackageName()) ? cn.getClassName() : null;
        } else {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            boolean own = ri != null && ri.activityInfo != null && pkg.equals(ri.activityInfo.packageName);
            name = own ? ri.activityInfo.name : null;
        }
        try {
            return name == null ? null : (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("activity class missing: " + name, e);
        }
    }

    /** Intents for other apps (installer, settings, camera, gallery) the app started. */
    public List<Intent> external() {
        return external;
    }

    // ------------------------------------------------------------------ the user's part

    /** Taps the launcher icon (no wait). */
    public void tapIcon() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        app.startActivity(launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        pump();
    }

    /** Taps the launcher icon; returns the screen start-up routes to (LoginActivity or MainActivity). */
    public Activity launch() {
        tapIcon();
        waitUntil("start-up routes to login or main",
                () -> current() instanceof LoginActivity || current() instanceof MainActivity);
        return current();
    }

    /** On the login form: types the name and the password, taps sign in. */
    public void login(String user, String password) {
        waitFor(LoginActivity.class);
        pump();
        type(com.qs.qserp.R.id.email, user);
        type(com.qs.qserp.R.id.password, password);
        click(com.qs.qserp.R.id.email_sign_in_button);
    }

    /** Launches the app and logs in as the user (password from stubs/robot/data.json); returns the main screen. */
    public MainActivity loginAs(String user) {
        launch();
        login(user, password(user));
        return waitFor(MainActivity.class);
    }

    /** The user's password in the robot's data file. */
    public static String password(String user) {
        try {
            JsonNode data = new ObjectMapper().readTree(REPO.resolve("stubs/robot/data.json").toFile());
            for (JsonNode u : data.path("users")) {
                if (user.equals(u.path("username").asText())) {
                    return u.path("password").asText();
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no user " + user + " in stubs/robot/data.json");
    }

    /** The current screen starts the intent (as the app would); returns the new top activity. */
    public Activity start(Intent intent) {
        Activity from = current();
        if (from != null) {
            from.startActivity(intent);
        } else {
            app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        pump();
        assertTrue("not started: " + intent + "; " + state(), current() != from);
        return current();
    }

    /** start() with an explicit intent and extras given as key, value, key, value... */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Class<T> cls, Object... extras) {
        Intent intent = new Intent(app, cls);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            String key = (String) extras[i];
            Object v = extras[i + 1];
            if (v instanceof String) {
                intent.putExtra(key, (String) v);
            } else if (v instanceof Integer) {
                intent.putExtra(key, (int) (Integer) v);
            } else if (v instanceof Long) {
                intent.putExtra(key, (long) (Long) v);
            } else if (v instanceof Boolean) {
                intent.putExtra(key, (boolean) (Boolean) v);
            } else if (v instanceof Bundle) {
                intent.putExtra(key, (Bundle) v);
            } else {
                intent.putExtra(key, (Serializable) v);
            }
        }
        return (T) start(intent);
    }

    /** The view with the id in the top showing dialog, else on the current screen; fails when there is none. */
    @SuppressWarnings("unchecked")
    public <V extends View> V view(int id) {
        Dialog d = dialog();
        View v = d == null ? null : d.findViewById(id);
        if (v == null && current() != null) {
            v = current().findViewById(id);
        }
        if (v == null) {
            fail("no view " + app.getResources().getResourceEntryName(id) + "; " + state());
        }
        return (V) v;
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Types into the field (focus, then the text replaces what it held). */
    public void type(int id, String text) {
        TextView v = view(id);
        v.requestFocus();
        v.setText(text);
        pump();
    }

    /** Taps the view; it must be shown and enabled, as for a finger. */
    public void click(int id) {
        View v = view(id);
        assertTrue(app.getResources().getResourceEntryName(id) + " not shown/enabled; " + state(),
                v.isShown() && v.isEnabled());
        v.performClick();
        pump();
    }

    /** Opens the navigation drawer of the current screen and picks the item. */
    public void drawer(int itemId) {
        DrawerLayout layout = find(current().getWindow().getDecorView(), DrawerLayout.class);
        NavigationView nav = find(layout, NavigationView.class);
        layout.openDrawer(GravityCompat.START);
        pump();
        assertTrue("drawer item not there; " + state(), nav.getMenu().performIdentifierAction(itemId, 0));
        pump();
    }

    /** Picks an item of the current screen's options menu. */
    /** Picks an item of the toolbar's menu as a finger would: it must be shown and handled (its own click listener first). */
    public void menu(int itemId) {
        Toolbar bar = view(R.id.toolbar);
        MenuItem item = bar.getMenu().findItem(itemId);
        assertTrue("menu item not shown; " + state(), item != null && item.isVisible());
        assertTrue("menu item not handled; " + state(), bar.getMenu().performIdentifierAction(itemId, 0));
        pump();
    }

    /** A finger taps row n of a list, scrolled into sight (lists that take row taps through a touch listener too). */
    public View tapRow(RecyclerView rv, int n) {
        rv.scrollToPosition(n);
        waitUntil("row " + n + " shown", () -> rv.findViewHolderForAdapterPosition(n) != null);
        View row = rv.findViewHolderForAdapterPosition(n).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t + (action == MotionEvent.ACTION_UP ? 60 : 0), action, x, y, 0);
            rv.dispatchTouchEvent(e);
            e.recycle();
        }
        pump();
        return row;
    }

    public void back() {
        current().onBackPressed();
        pump();
    }

    private static <V> V find(View root, Class<V> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                V v = find(g.getChildAt(i), cls);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ dialogs and toasts

    /** The top showing dialog, or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The visible texts of the top dialog (title, message, views, buttons), one a line; "" when none shows. */
    public String dialogText() {
        Dialog d = dialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE/NEGATIVE/NEUTRAL) of the top dialog. */
    public void dialogButton(int which) {
        Dialog d = dialog();
        assertTrue("no alert dialog; " + state(),
                d instanceof AlertDialog || d instanceof androidx.appcompat.app.AlertDialog);
        View b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(which);
        assertTrue("button " + which + " not shown; " + state(), b != null && b.isShown() && b.isEnabled());
        b.performClick();
        pump();
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Whether a toast with this text was shown in this test. */
    public boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ------------------------------------------------------------------ the servers' side

    /** The robot log's length now; activationCode reads only what comes after. */
    public long robotLogMark() {
        try {
            return Files.size(ROBOT_LOG);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the activation code the robot printed ("sent by SMS") for the user after mark. */
    public String activationCode(String user, long mark) {
        Pattern p = Pattern.compile("activation code for " + Pattern.quote(user) + ": (\\d+)");
        String[] code = new String[1];
        waitUntil("activation code for " + user + " in " + ROBOT_LOG, () -> {
            try {
                byte[] all = Files.readAllBytes(ROBOT_LOG);
                int from = (int) Math.min(mark, all.length);
                String tail = new String(all, from, all.length - from, StandardCharsets.UTF_8);
                Matcher m = p.matcher(tail);
                while (m.find()) {
                    code[0] = m.group(1);
                }
                return code[0] != null;
            } catch (java.io.IOException e) {
                return false;
            }
        });
        return code[0];
    }

    /** The user's account logged in on another device (plain Smack, the app's resource); closed at teardown. */
    public XmppDevice otherDevice(String user) {
        XmppDevice d = new XmppDevice(user, password(user), XmppDevice.APP_RESOURCE);
        devices.add(d);
        return d;
    }

    /**
     * Publishes a release on the HTTP stand-in (version file and APK bytes), as the shop does; the version served
     * before comes back at teardown.
     */
    public void publishVersion(String version, boolean force, String updateLog, byte[] apk) {
        if (withdrawVersion == null) {
            withdrawVersion = new String(http("GET", VERSION_URL + "sun.js", null), StandardCharsets.UTF_8);
        }
        ObjectNode v = new ObjectMapper().createObjectNode();
        v.put("version", version);
        v.put("url", VERSION_URL);
        v.put("file_name", "qserp-" + version + ".apk");
        v.put("update_log", updateLog);
        v.put("force", force);
        http("PUT", VERSION_URL + v.get("file_name").asText(), apk);
        http("PUT", VERSION_URL + "sun.js", v.toString().getBytes(StandardCharsets.UTF_8));
    }

    static byte[] http(String method, String url, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            assertTrue(method + " " + url + " -> " + c.getResponseCode(), c.getResponseCode() == 200);
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toByteArray();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(method + " " + url, e);
        }
    }
}
