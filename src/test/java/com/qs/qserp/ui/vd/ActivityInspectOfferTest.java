package com.qs.qserp.ui.vd;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPGoods;
import com.qs.qserp.model.vd.ERPGoodsSnp;
import com.qs.qserp.model.vd.ERPService;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityInspectOfferTest extends AppTest {

    /** Record 3 (in service) has 11 services: the offer pages them in by 10. */
    private List<ERPService> openOffer(int recordid, int status, int rows) {
        s.start(ActivityInspectOffer.class, "recordid", recordid, "status", status, "platenumber", "");
        List<ERPService> data = rows(R.id.rv_list);
        s.waitUntil(rows + " services", () -> data.size() >= Math.min(rows, 10));
        if (rows > 10) {
            RecyclerView rv = s.view(R.id.rv_list);
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            s.waitUntil("second page", () -> data.size() == rows);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> rows(int id) {
        return ((BaseQuickAdapter<T, ?>) ((RecyclerView) s.view(id)).getAdapter()).getData();
    }

    /** Picks an item of the toolbar's menu as a finger would (its own click listener runs first). */
    private void menu(int id) {
        androidx.appcompat.widget.Toolbar bar = s.view(R.id.toolbar);
        assertTrue(bar.getMenu().findItem(id).isVisible());
        bar.getMenu().performIdentifierAction(id, 0);
        s.pump();
    }

    /** Clicks a child view of a list row as a finger would. */
    private void clickInRow(int row, int childId) {
        RecyclerView rv = s.view(R.id.rv_list);
        rv.scrollToPosition(row);
        s.pump();
        View child = rv.findViewHolderForAdapterPosition(row).itemView.findViewById(childId);
        child.performClick();
        s.pump();
    }

    @Test
    public void goodsPickedForAFirstPageRowLandOnItAfterTheNextPageLoaded() {
        s.loginAs("zhangsan");
        List<ERPService> services = openOffer(3, 200, 11);
        assertEquals("电池健康检测", services.get(0).getName());
        assertEquals("内饰清洗", services.get(10).getName());

        clickInRow(0, R.id.txt_addGod);
        ActivityGoods goods = s.waitFor(ActivityGoods.class);
        List<ERPGoods> list = rows(R.id.rv_list);
        s.waitUntil("goods", () -> list.size() == 10);
        clickInRow(0, R.id.txt_add);
        clickInRow(0, R.id.txt_add);
        menu(R.id.action_save);
        s.waitFor(ActivityInspectOffer.class);

        List<ERPGoodsSnp> booked = services.get(0).getGoods();
        assertEquals(1, booked.size());
        assertEquals("极护5W-40全合成机油4L", booked.get(0).getName());
        assertEquals(2, booked.get(0).getCount());
        assertTrue(services.get(10).getGoods().isEmpty());
    }
}
