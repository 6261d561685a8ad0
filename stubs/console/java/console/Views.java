package console;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * The device console's eyes and finger (part of the device console, not of the app): finds the
 * windows on screen and the views in them, prints what a user would see, touches views with real
 * MotionEvents, and draws the screen into a PNG.
 */
final class Views {

    private Views() {
    }

    // ---------------------------------------------------------------- ids

    /** "name" for an id of the app, "android:name" for a framework id, null for none. */
    static String idName(View v) {
        int id = v.getId();
        if (id == View.NO_ID || id == 0) {
            return null;
        }
        try {
            Resources r = v.getResources();
            String pkg = r.getResourcePackageName(id);
            String name = r.getResourceEntryName(id);
            return "android".equals(pkg) ? "android:" + name : name;
        } catch (Resources.NotFoundException e) {
            return null;   // ids made in code (View.generateViewId) have no name
        }
    }

    /** The id for a name as idName writes it; throws when no such id exists. */
    static int idByName(Context ctx, String name) {
        if (name.startsWith("android:")) {
            int id = ctx.getResources().getIdentifier(name.substring(8), "id", "android");
            if (id != 0) {
                return id;
            }
            throw new IllegalArgumentException("no such id: " + name);
        }
        try {
            return Class.forName(ctx.getPackageName() + ".R$id").getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            int id = ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
            if (id != 0) {
                return id;
            }
            throw new IllegalArgumentException("no such id: " + name);
        }
    }

    // ---------------------------------------------------------------- windows

    static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /**
     * The windows on screen now, bottom first: the top activity's window and the dialogs and popups
     * above it. Windows of activities further down the back stack are hidden, as on a device.
     */
    static List<View> windows(Activity top, Collection<Activity> others) {
        List<View> res = new ArrayList<>();
        View decor = top == null ? null : top.getWindow().peekDecorView();
        List<View> hidden = new ArrayList<>();
        for (Activity a : others) {
            if (a != top && a.getWindow().peekDecorView() != null) {
                hidden.add(a.getWindow().peekDecorView());
            }
        }
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (w.getVisibility() != View.VISIBLE || hidden.contains(w)) {
                continue;
            }
            if (w != decor) {
                Activity owner = activityOf(w.getContext());
                if (owner != null && owner != top) {
                    continue;
                }
            }
            res.add(w);
        }
        return res;
    }

    static WindowManager.LayoutParams params(View window) {
        try {
            Field f = WindowManagerGlobal.class.getDeclaredField("mParams");
            f.setAccessible(true);
            Field v = WindowManagerGlobal.class.getDeclaredField("mViews");
            v.setAccessible(true);
            List<?> views = (List<?>) v.get(WindowManagerGlobal.getInstance());
            List<?> ps = (List<?>) f.get(WindowManagerGlobal.getInstance());
            int i = views.indexOf(window);
            return i >= 0 && i < ps.size() ? (WindowManager.LayoutParams) ps.get(i) : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- finding

    /** True when a user could see the view: shown, and not slid out sideways (closed drawer, other pager page). */
    static boolean visible(View v) {
        if (!v.isShown()) {
            return false;
        }
        View c = v;
        ViewParent p = v.getParent();
        while (p instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) p;
            if (g.getWidth() > 0 && c.getWidth() > 0 && !(g instanceof HorizontalScrollView)) {
                float left = c.getLeft() + c.getTranslationX() - g.getScrollX();
                float right = c.getRight() + c.getTranslationX() - g.getScrollX();
                if (right <= 0 || left >= g.getWidth()) {
                    return false;
                }
            }
            c = g;
            p = g.getParent();
        }
        return true;
    }

    /** The first visible view in layout order under root that matches. */
    static View find(View root, Predicate<View> p) {
        if (!visible(root)) {
            return null;
        }
        if (p.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = find(g.getChildAt(i), p);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Searches the windows from the top one down. */
    static View findInWindows(List<View> windows, Predicate<View> p) {
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = find(windows.get(i), p);
            if (v != null) {
                return v;
            }
            if (isModal(windows.get(i))) {
                return null;   // a dialog takes every touch: what is under it cannot be reached
            }
        }
        return null;
    }

    static boolean isModal(View window) {
        WindowManager.LayoutParams lp = params(window);
        if (lp == null || lp.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
            return false;
        }
        return (lp.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0
                && (lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
    }

    static String text(View v) {
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            return t == null ? "" : t.toString();
        }
        return null;
    }

    /** What an icon without text stands for (its content description: the toolbar's drawer and overflow buttons), or null. */
    static String description(View v) {
        CharSequence d = v instanceof TextView ? null : v.getContentDescription();
        return d == null || d.length() == 0 ? null : d.toString();
    }

    // ---------------------------------------------------------------- touch

    /**
     * A finger down and up on the middle of the view. The events enter at the window's root, as on a
     * device, so every parent can intercept them (lists' item-touch listeners, drawers) and a view that
     * does not take the touch leaves it to the one under it. longPress holds the finger down for the
     * long-press time first (hold runs the device meanwhile). Returns the view, or null when nothing took it.
     */
    static View touch(View target, boolean longPress, Runnable hold) {
        int[] loc = new int[2];
        target.getLocationInWindow(loc);
        View root = target.getRootView();
        float x = loc[0] + target.getWidth() / 2f;
        float y = loc[1] + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        boolean took = root.dispatchTouchEvent(e);
        e.recycle();
        if (longPress) {
            hold.run();
        }
        MotionEvent up = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(up);
        up.recycle();
        return took ? target : null;
    }

    /**
     * A finger put down on the middle of the view and drawn by (dx, dy) pixels in steps of 16 ms,
     * then lifted. The events enter at the window's root, so the whole window (and the activity)
     * sees them as on a device: drags, flings, pull-to-refresh, pager swipes, drawing.
     */
    static void swipe(View v, float dx, float dy, java.util.function.LongConsumer hold) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        View root = v.getRootView();
        float x0 = loc[0] + v.getWidth() / 2f;
        float y0 = loc[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            hold.accept(16);
            e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + dx * i / steps, y0 + dy * i / steps, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x0 + dx, y0 + dy, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger down and up on one key of a KeyboardView (the key whose label or first code is key). */
    static Keyboard.Key touchKey(KeyboardView kv, String key) {
        Keyboard kb = kv.getKeyboard();
        if (kb == null) {
            return null;
        }
        for (Keyboard.Key k : kb.getKeys()) {
            boolean byLabel = k.label != null && k.label.toString().equals(key);
            boolean byCode = key.matches("-?\\d+") && k.codes != null && k.codes.length > 0
                    && k.codes[0] == Integer.parseInt(key);
            if (byLabel || byCode) {
                float x = kv.getPaddingLeft() + k.x + k.width / 2f;
                float y = kv.getPaddingTop() + k.y + k.height / 2f;
                long down = SystemClock.uptimeMillis();
                MotionEvent e = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
                kv.dispatchTouchEvent(e);
                e.recycle();
                MotionEvent up = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
                kv.dispatchTouchEvent(up);
                up.recycle();
                return k;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- printing

    static String typeName(View v) {
        if (v instanceof EditText) {
            return "EditText";
        }
        if (v instanceof CompoundButton) {
            Class<?> c = v.getClass();
            while (!c.getName().startsWith("android.widget.")) {
                c = c.getSuperclass();
            }
            return c.getSimpleName();
        }
        if (v instanceof Button) {
            return "Button";
        }
        if (v instanceof TextView) {
            return "TextView";
        }
        if (v instanceof ImageView) {
            return "Image";
        }
        return v.getClass().getSimpleName();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\n", "\\n") + "\"";
    }

    /** One token for a view a user can read or touch, or null for a plain container. */
    static String token(View v) {
        String id = idName(v);
        String idPart = id == null ? "" : "[" + id + "] ";
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) {
            String t = text(v);
            if (t.isEmpty() && id == null && !(v instanceof EditText)) {
                return null;
            }
            b.append(idPart).append(typeName(v)).append(' ').append(quote(t));
            if (v instanceof EditText && t.isEmpty() && ((EditText) v).getHint() != null) {
                b.append(" hint=").append(quote(((EditText) v).getHint().toString()));
            }
            if (v instanceof CompoundButton) {
                b.append(((CompoundButton) v).isChecked() ? " (checked)" : " (unchecked)");
            }
        } else if (v instanceof KeyboardView) {
            b.append(idPart).append("KeyboardView keys:");
            Keyboard kb = ((KeyboardView) v).getKeyboard();
            if (kb != null) {
                for (Keyboard.Key k : kb.getKeys()) {
                    b.append(' ').append(k.label != null ? k.label : (k.codes != null && k.codes.length > 0 ? "#" + k.codes[0] : "?"));
                }
            }
        } else if (v instanceof ImageView && (v.isClickable() || id != null)) {
            String d = description(v);
            b.append(idPart).append("Image").append(d != null ? " " + quote(d) : "").append(v.isClickable() ? " (tap)" : "");
        } else if (v instanceof RecyclerView || v instanceof AdapterView) {
            int n = v instanceof RecyclerView
                    ? (((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount())
                    : ((AdapterView<?>) v).getCount();
            b.append(idPart).append(v instanceof Spinner ? "Spinner" : v.getClass().getSimpleName())
                    .append(" (").append(n).append(v instanceof Spinner ? " choices" : " rows").append(')');
            if (v instanceof Spinner) {
                b.append(" selected #").append(((Spinner) v).getSelectedItemPosition());
            }
        } else if (v instanceof WebView) {
            // no web renderer here: the page the app last told it to load
            String url = Shadows.shadowOf((WebView) v).getLastLoadedUrl();
            b.append(idPart).append(v.getClass().getSimpleName()).append(" url=").append(url == null ? "(none)" : quote(url));
        } else if (id != null && (v.isClickable() || v.isLongClickable())) {
            b.append(idPart).append(v.getClass().getSimpleName()).append(" (tap)");
        } else {
            return null;
        }
        if (!v.isEnabled()) {
            b.append(" (disabled)");
        }
        return b.toString();
    }

    /** Adapter position of a row view that is a direct child of a list, or -1. */
    static int rowOf(ViewGroup list, View child) {
        if (list instanceof RecyclerView) {
            return ((RecyclerView) list).getChildAdapterPosition(child);
        }
        if (list instanceof AdapterView) {
            return ((AdapterView<?>) list).getPositionForView(child);
        }
        return -1;
    }

    /** All readable tokens of a row on one line. */
    static void rowTokens(View v, List<String> out) {
        if (!visible(v)) {
            return;
        }
        String t = token(v);
        if (t != null) {
            out.add(t);
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                rowTokens(g.getChildAt(i), out);
            }
        }
    }

    static void print(View v, String indent, StringBuilder out) {
        if (!visible(v)) {
            return;
        }
        String t = token(v);
        String inner = indent;
        if (t != null) {
            out.append(indent).append(t).append('\n');
            inner = indent + "  ";
        }
        if (!(v instanceof ViewGroup)) {
            return;
        }
        ViewGroup g = (ViewGroup) v;
        boolean list = g instanceof RecyclerView || g instanceof AdapterView;
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (list) {
                if (!visible(c)) {
                    continue;
                }
                List<String> toks = new ArrayList<>();
                rowTokens(c, toks);
                out.append(inner).append('#').append(rowOf(g, c)).append(' ').append(String.join(" | ", toks)).append('\n');
            } else {
                print(c, inner, out);
            }
        }
    }

    // ---------------------------------------------------------------- screenshot

    /** Draws the windows (bottom first) as the screen shows them and writes a PNG. */
    static void shot(List<View> windows, int width, int height, File file) throws IOException {
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        c.drawColor(Color.BLACK);
        for (View w : windows) {
            WindowManager.LayoutParams lp = params(w);
            if (lp != null && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                c.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            Rect r = new Rect();
            int gravity = lp == null || lp.gravity == 0 ? Gravity.TOP | Gravity.LEFT : lp.gravity;
            Gravity.apply(gravity, w.getWidth(), w.getHeight(), new Rect(0, 0, width, height),
                    lp == null ? 0 : lp.x, lp == null ? 0 : lp.y, r);
            c.save();
            c.translate(r.left, r.top);
            w.draw(c);
            c.restore();
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream os = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
