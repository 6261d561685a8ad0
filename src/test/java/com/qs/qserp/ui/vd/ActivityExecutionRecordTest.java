package com.qs.qserp.ui.vd;

import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import static com.qs.qserp.ui.vd.DispatchFlow.openOrder;
import static com.qs.qserp.ui.vd.DispatchFlow.rows;
import static com.qs.qserp.ui.vd.DispatchFlow.textInRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityExecutionRecordTest extends AppTest {

    /** A work order lists its services with their technicians and goes on to dispatch under its plate. */
    @Test
    public void listsServicesWithTechniciansThenDispatch() {
        s.loginAs("zhangsan");
        openOrder(s, 1, "A8K2M6");
        s.waitUntil("services", () -> rows(s).size() == 4);
        assertEquals("更换机油机滤", textInRow(s, 0, R.id.tv_sid));
        assertEquals("李四", textInRow(s, 0, R.id.tv_time));
        assertEquals("更换空气滤芯", textInRow(s, 2, R.id.tv_sid));
        assertEquals("", textInRow(s, 2, R.id.tv_time));

        s.menu(R.id.action_next);
        ActivityExecutionDetail detail = s.waitFor(ActivityExecutionDetail.class);
        assertEquals("川A8K2M6", detail.getTitle().toString());
    }

    /** A checked-out order (status 1000) opened from the list is not dispatched again. */
    @Test
    public void aCheckedOutOrderIsNotDispatched() {
        s.loginAs("zhangsan");
        openOrder(s, 5, "A3N6H2");
        s.waitUntil("services", () -> rows(s).size() == 2);
        s.menu(R.id.action_next);
        assertTrue(s.toasted("已提交结账,请勿修改"));
        assertTrue(s.current() instanceof ActivityExecutionRecord);
    }
}
