/*
 * Checks the repair-confirmation screen. Items needing work are listed in their order, a chosen
 * repair method reaches the server, and saving while items are unconfirmed keeps the screen open.
 * The open helper logs in, starts the screen with the record and waits for the expected number of
 * rows. The method helper reads the stored choice back from the server so it can be compared
 * before and after.
 */
package com.qs.qserp.ui.vd;

import android.widget.RadioButton;

import com.fasterxml.jackson.databind.JsonNode;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.DataRepairEnsureItem;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ActivityRepairEnsureTest extends AppTest {

    /**
     * Returns the adapter rows only once exactly rows of them have loaded, so callers can index
     * them straight away.
     */
    private List<DataRepairEnsureItem> open(int recordid, int rows) throws Exception {
        s.loginAs("lisi");
        s.start(ActivityRepairEnsure.class, "recordid", recordid, "record", WorkFixtures.record(recordid));
        s.waitUntil(rows + " items needing work", () -> WorkFixtures.rows(s, R.id.rv_repair, false).size() == rows);
        return WorkFixtures.rows(s, R.id.rv_repair, false);
    }

    /**
     * Walks the repairItems returned by get_inspect_repair and returns repair_method for the first
     * entry whose inspect itemid matches. A missing item fails the test instead of returning a
     * default.
     */
    private static int method(int recordid, int itemid) throws Exception {
        for (JsonNode item : WorkFixtures.rpc("get_inspect_repair", "{\"recordid\":\"" + recordid + "\"}").path("repairItems")) {
            if (item.path("inspectItem").path("itemid").asInt() == itemid) {
                return item.path("repair_method").asInt();
            }
        }
        throw new AssertionError("no item " + itemid);
    }

    /** Record 2: 灯光 (urgent) is listed before 空调系统 (watch); the method chosen for 空调系统 is saved. */
    @Test
    public void chosenRepairMethodIsSaved() throws Exception {
        // Picks whichever of methods 2 and 3 is not stored now, so the save is always a visible
        // change: a stored 3 gives 2, and any other value gives 3.
        int choose = method(2, 51) == 3 ? 2 : 3;
        List<DataRepairEnsureItem> items = open(2, 2);
        assertEquals("灯光", items.get(0).item.getInspectItem().getName());
        assertEquals("空调系统", items.get(1).item.getInspectItem().getName());

        // Row 1 is 空调系统. Method 3 is chosen through rb_next and method 2 through rb_other,
        // matching the value computed above.
        WorkFixtures.tapRow(s, R.id.rv_repair, false, 1, choose == 3 ? R.id.rb_next : R.id.rb_other);
        assertTrue(((RadioButton) s.current().findViewById(R.id.rb_self)).isChecked());
        // Kept so the close can be detected: the wait below ends once another activity is current.
        ActivityRepairEnsure screen = (ActivityRepairEnsure) s.current();
        s.click(R.id.btn_next);
        s.waitUntil("saved and closed", () -> s.current() != screen);
        assertTrue(s.toasted("施工确认已保存"));
        assertEquals(choose, method(2, 51));
    }

    /** Record 1 has three items needing work and none confirmed: saving is refused on the screen. */
    @Test
    public void everyItemMustHaveAMethodBeforeSaving() throws Exception {
        open(1, 3);
        ActivityRepairEnsure screen = (ActivityRepairEnsure) s.current();
        s.click(R.id.btn_next);
        assertTrue(s.toasted("必须确认所有项目施工"));
        // The same instance means the screen neither closed nor started again after the refusal.
        assertSame(screen, s.current());
    }
}
