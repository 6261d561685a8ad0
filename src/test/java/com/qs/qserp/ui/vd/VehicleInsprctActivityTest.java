/*
 * Opens the vehicle list from its home tile and checks one known vehicle's brand text and mileage.
 * It then uses the toolbar's action to reach plate entry.
 */
package com.qs.qserp.ui.vd;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.domain.vd.VDRecord;
import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import static com.qs.qserp.ui.vd.VehicleSteps.indexOf;
import static com.qs.qserp.ui.vd.VehicleSteps.rows;
import static org.junit.Assert.assertEquals;

public class VehicleInsprctActivityTest extends AppTest {

    /** The vehicle list shows the records' vehicles; its 添加新车 action opens the plate entry. */
    @Test
    public void listsVehiclesAndAddsNew() {
        s.loginAs("zhangsan");
        s.click(R.id.ll_manager);
        s.waitFor(VehicleInsprctActivity.class);
        RecyclerView rv = s.view(R.id.rv_list);
        s.waitUntil("vehicles", () -> rows(rv).size() == 10);
        // Found by plate, then scrolled to so that its view holder exists after the pump.
        int n = indexOf(rows(rv), "川AD12345");
        rv.scrollToPosition(n);
        s.pump();
        // The brand is checked on the bound row view, and the mileage on the adapter's data item.
        TextView brand = rv.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.tv_brand);
        assertEquals("比亚迪 汉EV", brand.getText().toString());
        assertEquals(12480, ((VDRecord) rows(rv).get(n)).getMiles());

        Toolbar bar = s.view(R.id.toolbar);
        assertEquals("添加新车", bar.getMenu().findItem(R.id.action_next).getTitle().toString());
        // Fires the toolbar action directly; the pump lets the plate-entry screen start before the
        // wait.
        bar.getMenu().performIdentifierAction(R.id.action_next, 0);
        s.pump();
        s.waitFor(ActivityPlatenumber.class);
    }
}
