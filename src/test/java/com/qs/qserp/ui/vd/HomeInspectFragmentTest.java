/*
 * Drives the home page after login. It first lets main-looper time pass to see the banner's pager
 * move. It then taps six tiles in turn and checks the screen each one opens, going back and
 * waiting for the main screen before the next tile.
 */
package com.qs.qserp.ui.vd;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;
import com.qs.qserp.ui.MainActivity;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeInspectFragmentTest extends AppTest {

    /** The banner turns a page every 2 s; each tile of the home page opens its screen. */
    @Test
    public void bannerTurnsAndTilesOpenTheirScreens() {
        s.loginAs("zhangsan");
        // The pager is taken as the banner view's first child.
        ViewPager pages = (ViewPager) ((ViewGroup) s.view(R.id.banner)).getChildAt(0);
        int first = pages.getCurrentItem();
        // 2100 ms of looper time covers one 2 s turn with 100 ms to spare, so the current item
        // must differ from the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNotEquals(first, pages.getCurrentItem());
        // tiles[i] must open screens[i], so the two arrays must stay the same length and in
        // matching order.
        int[] tiles = {R.id.ll_jieche, R.id.ll_shigong, R.id.ll_kucun, R.id.ll_manager, R.id.ll_kehu, R.id.ll_jiuyuan};
        Class<?>[] screens = {JieInspectActivity.class, ExecutionInspectActivity.class, StockInspectActivity.class,
                VehicleInsprctActivity.class, TailGasActivity.class, RescueInspectActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            s.click(tiles[i]);
            assertTrue(s.state(), screens[i].isInstance(s.current()));
            s.back();
            // Each tile is clicked on the main screen, so the next iteration must wait for it to
            // come back.
            s.waitFor(MainActivity.class);
        }
    }
}
