/*
 * Checks that the labour-fee list for record 1 shows ten rows first. Scrolled to its end, it
 * fetches the remaining two and joins both pages in order.
 */
package com.qs.qserp.ui.vd;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.domain.vd.VDWorkfee;
import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class ActivityRepairWorkfeeTest extends AppTest {

    /** Record 1 has 12 labour lines: page two starts right after the tenth. */
    @Test
    public void labourFeesArePagedWithoutGaps() {
        s.loginAs("lisi");
        s.start(ActivityRepairWorkfee.class, "recordid", 1);
        s.waitUntil("first page", () -> WorkFixtures.rows(s, R.id.rv_list, false).size() == 10);
        RecyclerView rv = s.view(R.id.rv_list);
        // Scrolling to the last loaded row is what asks for the next page.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        s.waitUntil("second page", () -> WorkFixtures.rows(s, R.id.rv_list, false).size() == 12);
        List<VDWorkfee> fees = WorkFixtures.rows(s, R.id.rv_list, false);
        assertEquals("更换机油", fees.get(0).getItem());
        // Index 10 is the first row of page two: with pages of 10, page one holds indices 0 to 9.
        // A gap or repeat between pages would put another item here.
        assertEquals("更换空调滤芯", fees.get(10).getItem());
        assertEquals(8.0f, fees.get(10).getTotal_price(), 0.001f);
    }
}
