/*
 * Follows a record from the tail-gas list into its detail hub, opens each of the six forms by its
 * button and checks the titles. It also checks the one-page guide of the repair request form. It
 * then starts the picture guide directly with an extra and swipes it with synthetic touch events,
 * checking that paging stops at both ends. page() reads the current page label and swipe() builds
 * the gesture.
 */
package com.qs.qserp.ui.vd;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import static com.qs.qserp.ui.vd.StockSteps.loaded;
import static com.qs.qserp.ui.vd.StockSteps.mark;
import static org.junit.Assert.assertEquals;

public class TailGasActivityTest extends AppTest {

    /** A record row opens the repair hub, whose six buttons open the six forms; the repair request form's guide flips. */
    @Test
    public void recordOpensTheHubItsFormsAndTheGuide() throws Exception {
        s.loginAs(StockSteps.USER);
        long mark = mark();
        s.click(R.id.ll_kehu);
        s.waitFor(TailGasActivity.class);
        loaded(s, mark, "get_inspect_records", "{\"offset\":0,");
        RecyclerView rv = s.view(R.id.rv_list);
        // Clicks the row at adapter position 1 through its view holder's item view.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        s.waitFor(DetailActivity.class);

        int[] buttons = {R.id.tv_incoming, R.id.tv_contract, R.id.tv_process, R.id.tv_complete, R.id.tv_certification,
                R.id.tv_comment};
        String[] titles = {"尾气修理进厂检验记录单", "尾气修理报修单", "尾气修理过程检验及费用清单", "尾气修理竣工检验记录单",
                "机动车合格证", "尾气修理送检检测站"};
        for (int i = 0; i < buttons.length; i++) {
            s.click(buttons[i]);
            assertEquals(titles[i], s.current().getTitle().toString());
            if (buttons[i] == R.id.tv_contract) {
                s.click(R.id.btn_guifan);
                assertEquals("(1/1)", page(s.waitFor(Flipper_Pic.class)));
                // Closes the guide; the back below then closes the form.
                s.back();
            }
            s.back();
        }

        // the process form's guide (its button is hidden): two pages, a swipe flips, no wrap at either end
        Flipper_Pic guide = s.start(Flipper_Pic.class, "i", "维修检验exh");
        assertEquals("(1/2)", page(guide));
        // A positive dx moves the finger rightward, toward an earlier page; on the first page
        // nothing changes.
        swipe(guide, 400);
        assertEquals("(1/2)", page(guide));
        // A negative dx moves leftward, to the next page.
        swipe(guide, -400);
        assertEquals("(2/2)", page(guide));
        swipe(guide, -400);
        assertEquals("(2/2)", page(guide));
        // Back on page 1, whose caption is checked through tvInfo.
        swipe(guide, 400);
        assertEquals("燃油滤芯", ((TextView) ((ViewFlipper) guide.findViewById(R.id.flipper)).getCurrentView()
                .findViewById(R.id.tvInfo)).getText().toString());
    }

    /**
     * Reads the page counter, tvInfo1, of the flipper's current child, such as "(1/2)".
     */
    private static String page(Activity guide) {
        ViewFlipper flipper = guide.findViewById(R.id.flipper);
        return ((TextView) flipper.getCurrentView().findViewById(R.id.tvInfo1)).getText().toString();
    }

    /** A finger swipe of dx pixels across the middle of the screen, fast enough to fling. */
    private void swipe(Activity a, float dx) {
        long t = SystemClock.uptimeMillis();
        // Centres the gesture on x = 360 at y = 600: dx 400 runs from 160 to 560, and dx -400 runs
        // from 560 to 160.
        float x = 360 - dx / 2;
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 600, 0));
        // Events are 20 ms apart, so 400 px is covered in 40 ms (10 px per ms).
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, 600, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, 600, 0));
        // Lets the flip that the gesture triggers take effect before the page is read.
        s.pump();
    }
}
