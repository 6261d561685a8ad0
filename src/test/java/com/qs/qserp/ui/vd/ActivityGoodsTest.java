/*
 * Tests the goods picker for a record's quote, ActivityGoods, with the helpers of OfferSteps. The
 * first case loads a page of 10 goods, then scrolls to the last row until 15 distinct ids are
 * listed. It filters to 油液-机油 from the filter drawer, which leaves two goods, selects both, and
 * removes one in ActivityGoodsDetail; the count bar and the counts on the listed goods follow. The
 * second case adds a good in AddGoodsActivity, where saving is refused first without a name and
 * then without a category. It creates the sub-type 冷媒 under 油液 and expects the new good back as
 * the eleventh row, already selected.
 */
package com.qs.qserp.ui.vd;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPGoods;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;

import static com.qs.qserp.ui.vd.OfferSteps.await;
import static com.qs.qserp.ui.vd.OfferSteps.drawer;
import static com.qs.qserp.ui.vd.OfferSteps.list;
import static com.qs.qserp.ui.vd.OfferSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityGoodsTest extends AppTest {

    @Test
    public void goodsArePagedFilteredByTypeAndTheReviewedSelectionIsKept() {
        s.loginAs("zhangsan");
        s.start(ActivityGoods.class, "position", 0, "recordid", 3);
        RecyclerView rv = list(s);
        // Waiting for the first 10 ensures the first page is in before scrolling to its last row;
        // the next await then expects 15.
        await(s, "goods", rv, 10);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        List<ERPGoods> goods = await(s, "all goods", rv, 15);
        HashSet<Integer> ids = new HashSet<>();
        for (ERPGoods g : goods) {
            ids.add(g.getId());
        }
        // Counting distinct ids shows that the added rows are new goods, not repeats of the first
        // page.
        assertEquals(15, ids.size());

        // 筛选 -> 商品分类 油液 -> 机油, then the filter is applied.
        s.click(R.id.btn_choose);
        OfferSteps.click(s, R.id.rl_category);
        tap(s, drawer(s, GoodsFragment.class, 5), 3, 0);
        tap(s, drawer(s, GoodsOneFragment.class, 4), 0, 0);
        s.waitUntil("category", () -> "油液-机油".equals(s.text(R.id.txt_all_choose)));
        OfferSteps.click(s, R.id.txt_submit);
        goods = await(s, "机油", rv, 2);
        assertEquals("极护5W-40全合成机油4L", goods.get(0).getName());
        assertEquals("5W-30全合成机油4L", goods.get(1).getName());

        tap(s, rv, 0, R.id.txt_add);
        tap(s, rv, 1, R.id.txt_add);
        // The bar counts the selected goods: two taps of add give × 2.
        assertEquals("已选商品： × 2", s.text(R.id.tv_service));
        s.click(R.id.rl_more);
        s.waitFor(ActivityGoodsDetail.class);
        RecyclerView chosen = list(s);
        await(s, "chosen", chosen, 2);
        tap(s, chosen, 0, R.id.rl_delete);
        s.dialogButton(DialogInterface.BUTTON_POSITIVE);
        await(s, "chosen", chosen, 1);
        s.back();
        s.waitFor(ActivityGoods.class);
        assertEquals("已选商品： × 1", s.text(R.id.tv_service));
        // The filtered goods are checked after returning: the first one, deleted in the detail
        // screen, has count 0, and the kept one still has 1.
        assertEquals(0, goods.get(0).getCount());
        assertEquals(1, goods.get(1).getCount());
    }

    @Test
    public void aNewGoodOfANewSubTypeComesBackSelected() {
        s.loginAs("zhangsan");
        s.start(ActivityGoods.class, "position", 0, "recordid", 3);
        RecyclerView rv = list(s);
        List<ERPGoods> goods = await(s, "goods", rv, 10);
        s.menu(R.id.action_add);
        s.waitFor(AddGoodsActivity.class);
        s.menu(R.id.action_save);
        assertTrue(s.toasted("请输入商品名称"));
        s.type(R.id.edt_name, "R134a空调冷媒");
        s.type(R.id.edt_price, "90");
        s.menu(R.id.action_save);
        assertTrue(s.toasted("请选择商品分类"));

        // 油液, then a new sub-type 冷媒 under it.
        s.click(R.id.txt_category);
        tap(s, drawer(s, AddGoodFragment.class, 5), 3, 0);
        // The sub-type drawer is only waited for and not tapped; the new sub-type is added through
        // its confirm button instead.
        drawer(s, AddGoodOneFragment.class, 4);
        OfferSteps.click(s, R.id.btn_confirm);
        s.type(R.id.edt_nextName, "冷媒");
        s.click(R.id.txt_submit);
        s.waitUntil("type", () -> "油液-冷媒".equals(s.text(R.id.txt_category)));
        s.menu(R.id.action_save);

        s.waitFor(ActivityGoods.class);
        await(s, "new good", rv, 11);
        // The new good is appended as index 10, after the ten rows of the first await's list.
        ERPGoods added = goods.get(10);
        assertEquals("R134a空调冷媒", added.getName());
        assertEquals(4, added.getType());
        assertEquals(1, added.getCount());
        assertEquals("已选商品： × 1", s.text(R.id.tv_service));
    }
}
