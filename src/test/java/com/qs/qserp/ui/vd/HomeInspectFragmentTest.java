package com.qs.qserp.ui.vd;

import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;
import com.qs.qserp.ui.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class HomeInspectFragmentTest extends AppTest {

    /** Each tile of the home page opens its screen. */
    @Test
    public void tilesOpenTheirScreens() {
        s.loginAs("zhangsan");
        int[] tiles = {R.id.ll_jieche, R.id.ll_shigong, R.id.ll_kucun, R.id.ll_manager, R.id.ll_kehu, R.id.ll_jiuyuan};
        Class<?>[] screens = {JieInspectActivity.class, ExecutionInspectActivity.class, StockInspectActivity.class,
                VehicleInsprctActivity.class, TailGasActivity.class, RescueInspectActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            s.click(tiles[i]);
            assertTrue(s.state(), screens[i].isInstance(s.current()));
            s.back();
            s.waitFor(MainActivity.class);
        }
    }
}
