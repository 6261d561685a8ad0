/*
 * Walks the stock screens. Each of eight tiles must open a list with its title, send its
 * first-page request and show 10 rows, and each record list's search must send the plate
 * upper-cased. The goods overview is then driven through a second page, the drawer's name filter
 * and a keyword search. Requests are confirmed from the robot's log through StockSteps: mark() is
 * taken before an action and answered() or loaded() after it, so only requests made after that
 * action count.
 */
package com.qs.qserp.ui.vd;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import static com.qs.qserp.ui.vd.StockSteps.answered;
import static com.qs.qserp.ui.vd.StockSteps.loaded;
import static com.qs.qserp.ui.vd.StockSteps.mark;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StockInspectActivityTest extends AppTest {

    /**
     * Every stock tile opens its list, which asks for its first page and shows its 10 placeholder rows; a record
     * list's search sends its upper-cased text as the plate of its request.
     */
    @Test
    public void tilesOpenListsThatLoadTheirFirstPage() throws Exception {
        s.loginAs(StockSteps.USER);
        s.click(R.id.ll_kucun);
        s.waitFor(StockInspectActivity.class);
        int[] tiles = {R.id.ll_daiBuyer, R.id.ll_daiStorage, R.id.ll_daiQuit, R.id.ll_wran, R.id.ll_stockPandect,
                R.id.ll_stockCheck, R.id.ll_stockAccess, R.id.ll_purchaseRecord};
        String[] titles = {"待采购", "待入库", "待领料", "库存预警", "库存总览", "库存盘点", "出入库记录", "采购记录"};
        for (int i = 0; i < tiles.length; i++) {
            // A fresh mark per tile keeps a previous tile's request from satisfying this tile's
            // check.
            long mark = mark();
            s.click(tiles[i]);
            assertEquals(titles[i], s.current().getTitle().toString());
            // The overview and access-record tiles list goods; the other six list inspection
            // records. The two request shapes differ, with offset as a string for goods and a
            // number for records.
            boolean goods = tiles[i] == R.id.ll_stockPandect || tiles[i] == R.id.ll_stockAccess;
            loaded(s, mark, goods ? "get_goods" : "get_inspect_records", goods ? "\"offset\":\"0\"" : "{\"offset\":0,");
            assertEquals(10, ((BaseQuickAdapter<?, ?>) ((RecyclerView) s.view(R.id.rv_list)).getAdapter()).getData().size());
            if (!goods) {
                long searched = mark();
                s.click(R.id.ll_search);
                // Lower-case input; the request must carry "川A", upper-cased.
                s.type(R.id.et_plate, "川a");
                s.click(R.id.iv_search);
                s.waitUntil(titles[i] + " searched",
                        () -> answered(searched, "get_inspect_records", "\"platenumber\":\"川A\""));
            }
            // Returns to the stock screen so the next tile can be clicked.
            s.back();
        }
    }

    /** The overview asks for the goods after the 10 it counts, takes the drawer's filter, and searches a keyword. */
    @Test
    public void overviewPagesFiltersAndSearchesGoods() throws Exception {
        s.loginAs(StockSteps.USER);
        s.click(R.id.ll_kucun);
        long mark = mark();
        s.click(R.id.ll_stockPandect);
        loaded(s, mark, "get_goods", "\"offset\":\"0\"");
        RecyclerView rv = s.view(R.id.rv_list);
        // Scrolling to the last item asks for the next page.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        s.waitUntil("second page", () -> answered(mark, "get_goods", "\"offset\":\"10\"") && rv.getAdapter().getItemCount() == 10);
        // The next page must start exactly at 10, not one past the counted rows.
        assertFalse(answered(mark, "get_goods", "\"offset\":\"11\""));

        long filtered = mark();
        s.click(R.id.btn_choose);
        s.type(R.id.edt_name, "机油");
        OfferSteps.click(s, R.id.txt_submit);   // once the drawer has slid open
        assertEquals("机油", s.text(R.id.tv_search));
        // The name sits inside a JSON string within the params, so the log shows its quotes
        // escaped; the pattern matches backslash-quote around name and value.
        s.waitUntil("filtered", () -> answered(filtered, "get_goods", "\\\"name\\\":\\\"机油\\\""));

        long searched = mark();
        s.click(R.id.ll_search);
        s.type(R.id.et_plate, "滤");
        s.click(R.id.iv_search);
        assertEquals("滤", s.text(R.id.tv_search));
        s.waitUntil("searched", () -> answered(searched, "get_goods", "\\\"name\\\":\\\"滤\\\""));
        // Reopening the drawer must show the goods picker with the searched keyword carried into
        // its name field.
        s.click(R.id.btn_choose);
        assertTrue(((ActivityStockPandect) s.current()).getSupportFragmentManager()
                .findFragmentById(R.id.drawer_content) instanceof GoodsChooseFragment);
        assertEquals("滤", s.text(R.id.edt_name));
        // Cancel restores the label's hint text and hides the cancel button.
        s.click(R.id.btn_cancle);
        assertEquals("搜索商品名称", s.text(R.id.tv_search));
        assertEquals(View.GONE, s.view(R.id.btn_cancle).getVisibility());
    }
}
