/*
 * Checks the records page on the main screen. The second tab is labelled 视检记录 and lists ten
 * records. Its add button opens plate entry, and back returns to the main screen. Tapping the row
 * for 川A5G7T1 opens the work detail titled with that plate.
 */
package com.qs.qserp.ui.vd;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;
import com.qs.qserp.ui.MainActivity;

import org.junit.Test;

import static com.qs.qserp.ui.vd.VehicleSteps.indexOf;
import static com.qs.qserp.ui.vd.VehicleSteps.rows;
import static com.qs.qserp.ui.vd.VehicleSteps.tapRow;
import static org.junit.Assert.assertEquals;

public class FragInspectRecordTest extends AppTest {

    /** The main screen's second page lists the records; a row opens its work detail, the add button the plate entry. */
    @Test
    public void secondPageOfMainListsRecords() {
        MainActivity main = s.loginAs("zhangsan");
        TabLayout tabs = s.view(R.id.tablayout);
        assertEquals("视检记录", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        // The pump lets the tab switch settle before the fragments are searched.
        s.pump();
        // The page is looked up among the activity's fragments after its tab is selected. The last
        // match wins, and if none matches, page stays null and the next lookup throws.
        FragInspectRecord page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragInspectRecord) {
                page = (FragInspectRecord) f;
            }
        }
        RecyclerView rv = page.getView().findViewById(R.id.rv_list);
        s.waitUntil("records", () -> rows(rv).size() == 10);

        page.getView().findViewById(R.id.fab_add).performClick();
        s.waitFor(ActivityPlatenumber.class);
        s.back();
        // Back must return to the main screen, since the row tap below uses the list kept from the
        // page.
        s.waitFor(MainActivity.class);

        // The row is found by plate, so the tap does not depend on the list's order.
        tapRow(s, rv, indexOf(rows(rv), "川A5G7T1"), false);
        assertEquals("川A5G7T1", s.waitFor(ActivityWorkDetail.class).getTitle().toString());
    }
}
