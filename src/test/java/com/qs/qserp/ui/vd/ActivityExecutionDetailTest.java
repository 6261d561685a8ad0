/*
 * Follows one dispatch from end to end. DispatchFlow makes a new order with two services, the list
 * screen opens it, and the next action moves on to ActivityExecutionDetail. In the picker of the
 * first service, 李四 is chosen. Confirming with the bottom bar returns to ActivityExecutionRecord
 * with a success toast, and the assignment stored on the server names 李四 for the first service
 * only.
 */
package com.qs.qserp.ui.vd;

import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import static com.qs.qserp.ui.vd.DispatchFlow.assigns;
import static com.qs.qserp.ui.vd.DispatchFlow.clickInRow;
import static com.qs.qserp.ui.vd.DispatchFlow.openOrder;
import static com.qs.qserp.ui.vd.DispatchFlow.rows;
import static com.qs.qserp.ui.vd.DispatchFlow.textInRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityExecutionDetailTest extends AppTest {

    /** The technician picked for one service of an order opened from the list is saved on that order. */
    @Test
    public void technicianPickedForOneServiceIsSaved() throws Exception {
        String plate = DispatchFlow.newPlate();
        int id = DispatchFlow.newOrder(plate, 2);
        s.loginAs("zhangsan");
        openOrder(s, id, plate);
        s.waitUntil("services", () -> rows(s).size() == 2);
        s.menu(R.id.action_next);
        s.waitFor(ActivityExecutionDetail.class);
        s.waitUntil("services", () -> rows(s).size() == 2);
        assertEquals("更换机油机滤", textInRow(s, 0, R.id.tv_sid));

        clickInRow(s, 0, R.id.txt_choose);
        s.waitFor(ActivityChooseEngineer.class);
        s.waitUntil("technicians", () -> rows(s).size() > 0);
        assertEquals("李四", textInRow(s, 0, R.id.txt_name));
        DispatchFlow.row(s, 0).performClick();
        s.click(R.id.txt_save);
        s.waitFor(ActivityExecutionDetail.class);
        // The chosen technician is shown in the row's tv_time view, and the unassigned second row
        // stays empty.
        assertEquals("李四", textInRow(s, 0, R.id.tv_time));
        assertEquals("", textInRow(s, 1, R.id.tv_time));

        s.click(R.id.ll_butttom);
        s.waitFor(ActivityExecutionRecord.class);
        assertTrue(s.toasted("派工成功"));
        s.waitUntil("reloaded", () -> "李四".equals(textInRow(s, 0, R.id.tv_time)));
        // Each service is written as name:technicians, with a comma after each technician and a
        // semicolon after each service, so an unassigned service reads "更换空气滤芯:;".
        assertEquals("更换机油机滤:李四,;更换空气滤芯:;", assigns(id));
    }
}
