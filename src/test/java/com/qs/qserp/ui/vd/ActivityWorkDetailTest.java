package com.qs.qserp.ui.vd;

import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ActivityWorkDetailTest extends AppTest {

    /** The hub gets the record row (as FragInspectRecord hands it over) and passes its id to repair confirmation. */
    @Test
    public void repairConfirmationFromTheHubLoadsThatRecord() throws Exception {
        s.loginAs("lisi");
        ActivityWorkDetail hub = s.start(ActivityWorkDetail.class, "record", WorkFixtures.record(1));
        assertEquals("川A8K2M6", hub.getTitle().toString());

        s.click(R.id.ll_repair);
        ActivityRepairEnsure ensure = s.waitFor(ActivityRepairEnsure.class);
        assertEquals(1, ensure.getIntent().getIntExtra("recordid", 0));
        s.waitUntil("vehicle shown", () -> "川A8K2M6".equals(s.text(R.id.tv_platenumber)));
        assertEquals("大众  朗逸", s.text(R.id.tv_brand));
    }
}
