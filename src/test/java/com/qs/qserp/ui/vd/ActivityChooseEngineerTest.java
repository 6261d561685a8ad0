/*
 * Opens the technician picker directly for service 14 of record 2 and waits for its rows. Saving
 * with nobody ticked gives the 请选择技师 toast and leaves the picker open.
 */
package com.qs.qserp.ui.vd;

import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import static com.qs.qserp.ui.vd.DispatchFlow.rows;
import static org.junit.Assert.assertTrue;

public class ActivityChooseEngineerTest extends AppTest {

    /** Saving with no technician ticked is refused and the picker stays open. */
    @Test
    public void noTechnicianChosenIsRefused() {
        s.loginAs("zhangsan");
        s.start(ActivityChooseEngineer.class, "position", 0, "id", 14, "recordid", 2);
        s.waitUntil("technicians", () -> rows(s).size() > 0);
        s.click(R.id.txt_save);
        assertTrue(s.toasted("请选择技师"));
        assertTrue(s.current() instanceof ActivityChooseEngineer);
    }
}
