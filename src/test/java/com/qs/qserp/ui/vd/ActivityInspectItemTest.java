/*
 * Drives the inspection checklist screen against the server: each test gets a fresh record from
 * InspectFixture and removes it afterwards, seeds ratings with rate, opens the screen as the
 * fixture's user, then checks both the screen and the checklist the server returns. The asserted
 * counts come from that fixture's checklist: six categories and twelve items. The item adapter
 * holds 6 + 12 rows, so it has one extra row for each category.
 */
package com.qs.qserp.ui.vd;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fasterxml.jackson.databind.JsonNode;
import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ActivityInspectItemTest extends AppTest {
    /**
     * Stays null if the InspectFixture constructor throws, and removeRecord then skips cleanup.
     */
    private InspectFixture f;

    @Before
    public void receiveVehicle() {
        f = new InspectFixture();
    }

    @After
    public void removeRecord() {
        if (f != null) {
            f.remove();
        }
    }

    /**
     * Passes record id and plate as extras and returns only once the item adapter has data, so
     * callers can assert on counts at once.
     */
    private ActivityInspectItem open() {
        s.loginAs(InspectFixture.USER);
        ActivityInspectItem a = s.start(ActivityInspectItem.class, "recordid", f.recordid, "platenumber", f.plate);
        s.waitUntil("checklist", () -> !items().getData().isEmpty());
        return a;
    }

    /**
     * The cast gives access to getData(), which RecyclerView.Adapter does not declare.
     */
    private BaseQuickAdapter<?, ?> items() {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) s.view(R.id.recyclerViewItem)).getAdapter();
    }

    @Test
    public void checklistShowsCategoriesItemsRatingsAndTabs() {
        // Two of the twelve items are rated, which gives the inspected count of 2 and the
        // uninspected count of 10 asserted below.
        f.rate(11, 111, 3, 112, 2, 113, 1);
        f.rate(51, 511, 1);
        ActivityInspectItem a = open();
        assertEquals(f.plate + "车况", a.getTitle().toString());
        assertEquals("奥迪  A4L", s.text(R.id.tv_brand));
        assertEquals(6, ((RecyclerView) s.view(R.id.recyclerViewCategory)).getAdapter().getItemCount());
        assertEquals(6 + 12, items().getItemCount());
        assertEquals("全部(12)", s.text(R.id.rb_all));
        assertEquals("已检测(2)", s.text(R.id.rb_inspected));
        assertEquals("未检测(10)", s.text(R.id.rb_uninspected));
        assertTrue(((RecyclerView) s.view(R.id.recyclerViewItem)).getItemDecorationCount() > 0);

        // The tab filters the adapter down to the two rated items; pump runs a layout pass so the
        // view holders read next exist.
        s.click(R.id.rb_inspected);
        assertEquals(2, items().getData().size());
        RecyclerView rv = s.view(R.id.recyclerViewItem);
        s.pump();
        android.view.ViewGroup chips = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.auto_wraped_layout_status);
        assertEquals("制动系统", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_itemname)).getText().toString());
        assertEquals("前刹车片厚度  需更换", ((TextView) chips.getChildAt(0)).getText().toString());
        assertEquals("刹车盘  正常", ((TextView) chips.getChildAt(2)).getText().toString());
        s.click(R.id.rb_uninspected);
        assertEquals(10, items().getData().size());
    }

    @Test
    public void allUninspectedItemsMarkedGoodInOneGo() {
        f.rate(11, 111, 3);
        open();
        s.click(R.id.tv_batch_good);
        s.waitUntil("batch saved", () -> s.toasted("已将17项设为良好"));
        assertEquals("已检测(12)", s.text(R.id.rb_inspected));
        assertEquals("未检测(0)", s.text(R.id.rb_uninspected));
        // findValues gathers matching nodes at any depth, so every sub-item of every item must
        // have an rs of at least 1; the item's JSON is the failure message.
        for (JsonNode item : f.checklist().findValues("inspectItems")) {
            for (JsonNode sub : item.findValues("itemSubs")) {
                assertTrue(item.toString(), sub.findValues("rs").stream().anyMatch(rs -> rs.asInt() >= 1));
            }
        }
        // nothing left: the robot refuses an empty batch and the screen stays as it is
        s.click(R.id.tv_batch_good);
        s.waitUntil("empty batch refused", () -> s.toasted("没有未检测的项目"));
        assertEquals("已检测(12)", s.text(R.id.rb_inspected));
    }

    @Test
    public void remarkSavedAndEmptyRemarkRefused() {
        open();
        s.click(R.id.tv_remark);
        assertTrue(s.view(R.id.constraint_memo).isShown());
        // An empty memo is refused at once, but a blank one only after waitUntil. After both, the
        // panel stays open and the stored memo is still empty.
        s.type(R.id.et_memo, "");
        s.click(R.id.btn_save_memo);
        assertTrue(s.toasted("请输入备注内容"));
        s.type(R.id.et_memo, "   ");
        s.click(R.id.btn_save_memo);
        s.waitUntil("blank remark refused", () -> s.toasted("备注内容不能为空"));
        assertTrue(s.view(R.id.constraint_memo).isShown());
        assertEquals("", f.checklist().path("memo").asText());

        s.type(R.id.et_memo, "底盘有轻微刮擦");
        s.click(R.id.btn_save_memo);
        s.waitUntil("remark saved", () -> s.toasted("备注已保存"));
        assertFalse(s.view(R.id.constraint_memo).isShown());
        assertEquals("底盘有轻微刮擦", f.checklist().path("memo").asText());
    }
}
