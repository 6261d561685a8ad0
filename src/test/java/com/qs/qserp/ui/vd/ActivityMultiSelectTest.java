/*
 * Follows dispatch from a new order on a fresh plate through the execution detail screen, whose
 * list shows 10 rows before paging, to the technician picker. It then checks the pick on every row
 * and in the saved assignments.
 */
package com.qs.qserp.ui.vd;

import androidx.recyclerview.widget.RecyclerView;

import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import static com.qs.qserp.ui.vd.DispatchFlow.assigns;
import static com.qs.qserp.ui.vd.DispatchFlow.openOrder;
import static com.qs.qserp.ui.vd.DispatchFlow.rows;
import static com.qs.qserp.ui.vd.DispatchFlow.textInRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityMultiSelectTest extends AppTest {

    /** Technicians picked for all services land on every row of the order, the second page too, and are saved. */
    @Test
    public void techniciansPickedForAllServicesAreSaved() throws Exception {
        String plate = DispatchFlow.newPlate();
        int id = DispatchFlow.newOrder(plate, 11);
        s.loginAs("zhangsan");
        openOrder(s, id, plate);
        s.waitUntil("services", () -> rows(s).size() == 10);
        s.menu(R.id.action_next);
        s.waitFor(ActivityExecutionDetail.class);
        s.waitUntil("first page", () -> rows(s).size() == 10);
        RecyclerView rv = s.view(R.id.rv_list);
        // Scrolling to the end loads the eleventh row, so the pick is also checked beyond the
        // first page.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        s.waitUntil("second page", () -> rows(s).size() == 11);
        assertEquals("轮胎换位", textInRow(s, 10, R.id.tv_sid));

        s.menu(R.id.action_next);
        s.waitFor(ActivityMultiSelect.class);
        s.waitUntil("technicians", () -> rows(s).size() > 0);
        DispatchFlow.row(s, 0).performClick();
        s.click(R.id.txt_save);
        s.waitFor(ActivityExecutionDetail.class);
        for (int i = 0; i < 11; i++) {
            assertEquals("李四", textInRow(s, i, R.id.tv_time));
        }

        s.click(R.id.ll_butttom);
        s.waitFor(ActivityExecutionRecord.class);
        assertTrue(s.toasted("派工成功"));
        // The saved string must be exactly 11 entries of the form service:name,; with no ':' or
        // ';' inside a service name. The first entry must be the oil change.
        String saved = assigns(id);
        assertTrue(saved, saved.matches("([^:;]+:李四,;){11}") && saved.startsWith("更换机油机滤:"));
    }
}
