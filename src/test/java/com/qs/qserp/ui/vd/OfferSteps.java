package com.qs.qserp.ui.vd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qs.qserp.R;
import com.qs.qserp.testing.Session;

import java.util.List;

/** A finger on the offer screens' lists, drawers and toolbar menus (for the offer group's tests). */
final class OfferSteps {
    private OfferSteps() {
    }

    /** The screen's main list (R.id.rv_list outside the drawer). */
    static RecyclerView list(Session s) {
        return s.view(R.id.rv_list);
    }

    /** Waits until the drawer shows that picker fragment with n rows; returns its list. */
    static RecyclerView drawer(Session s, Class<? extends Fragment> picker, int n) {
        RecyclerView[] rv = new RecyclerView[1];
        s.waitUntil(picker.getSimpleName() + ": " + n + " rows", () -> {
            Fragment f = ((AppCompatActivity) s.current()).getSupportFragmentManager().findFragmentById(R.id.drawer_content);
            rv[0] = picker.isInstance(f) && f.getView() != null ? f.getView().findViewById(R.id.rv_list) : null;
            return rv[0] != null && rows(rv[0]).size() == n;
        });
        return rv[0];
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> rows(RecyclerView rv) {
        return ((BaseQuickAdapter<T, ?>) rv.getAdapter()).getData();
    }

    /** Waits for n rows of the list (loads run on the network threads). */
    static <T> List<T> await(Session s, String what, RecyclerView rv, int n) {
        s.waitUntil(what + ": " + n + " rows", () -> rows(rv).size() == n);
        return rows(rv);
    }

    /** Taps a row, or with childId a child view of it. */
    static void tap(Session s, RecyclerView rv, int row, int childId) {
        rv.scrollToPosition(row + ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getHeaderLayoutCount());
        s.pump();
        View v = rv.findViewHolderForAdapterPosition(row + ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getHeaderLayoutCount()).itemView;
        (childId == 0 ? v : v.findViewById(childId)).performClick();
        s.pump();
    }

    /**
     * Taps a view once it shows, e.g. in a drawer sliding open: the screen is drawn meanwhile, as the
     * device draws frames (a drawer slides on its draw passes).
     */
    static void click(Session s, int id) {
        s.waitUntil(s.current().getResources().getResourceEntryName(id) + " shown", () -> {
            View root = s.current().getWindow().getDecorView();
            root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888)));
            return s.view(id).isShown();
        });
        s.click(id);
    }

    /** Starts the offer of a record as the flow board does and waits for its first page. */
    static RecyclerView offer(Session s, int recordid, int status, int rows) {
        s.start(ActivityInspectOffer.class, "recordid", recordid, "status", status, "platenumber", "");
        RecyclerView rv = list(s);
        await(s, "offer", rv, rows);
        return rv;
    }
}
