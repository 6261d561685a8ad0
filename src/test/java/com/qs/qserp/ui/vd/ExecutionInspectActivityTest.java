/*
 * Tests the work-order list reached from 施工单. It covers paging in tens, search by plate and plate
 * type, cancelling the search, and rows pushed live when another device adds or edits a record.
 * Server state is read through DispatchFlow.ask as zhangsan. The ids helper gives the record ids
 * shown on screen in order, so screen order can be compared with the server's order.
 */
package com.qs.qserp.ui.vd;

import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.lorlalin.domain.base.ISEntry;
import com.lorlalin.domain.vd.VDRecord;
import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.qs.qserp.ui.vd.DispatchFlow.ask;
import static com.qs.qserp.ui.vd.DispatchFlow.rows;
import static com.qs.qserp.ui.vd.DispatchFlow.textInRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExecutionInspectActivityTest extends AppTest {

    /**
     * Record ids of the list's rows, in display order.
     */
    private List<Integer> ids() {
        return VehicleSteps.recordids(s.view(R.id.rv_list));
    }

    /** The shop's work orders page in by 10 without a gap; plate and type narrow them; cancel clears the search. */
    @Test
    public void pagesAndSearchesTheWorkOrders() throws Exception {
        s.loginAs("zhangsan");
        s.click(R.id.ll_shigong);
        s.waitFor(ExecutionInspectActivity.class);
        s.waitUntil("first page", () -> rows(s).size() == 10);
        RecyclerView rv = s.view(R.id.rv_list);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Scrolling to the last row asks for the next page. More than 10 rows means page two has
        // arrived.
        s.waitUntil("second page", () -> rows(s).size() > 10);
        List<Integer> all = new ArrayList<>();
        // One call for up to 100 records gives the full order the pages must follow. Its prefix,
        // as long as the loaded list, must equal the screen ids, so any skipped or repeated row
        // fails the test.
        for (JsonNode r : ask("zhangsan", "get_assign_inspect_records", "{\"offset\":0,\"pagecount\":100,"
                + "\"companyid\":1,\"userid\":1,\"platenumber\":\"\",\"platetype\":-1}").path("records")) {
            all.add(r.path("recordid").asInt());
        }
        assertEquals(all.subList(0, rows(s).size()), ids());

        s.click(R.id.ll_search);
        s.type(R.id.et_plate, "ad1");
        Spinner types = s.view(R.id.sp_platetype);
        // getPosition finds the spinner entry through ISEntry.equals, using a probe with code 5.
        types.setSelection(((android.widget.ArrayAdapter<ISEntry>) types.getAdapter()).getPosition(new ISEntry(5, "")));
        s.click(R.id.iv_search);
        // Only record 3 must remain. The lower-case ad1 matches 川AD12345, and the search label
        // shows it in upper case.
        s.waitUntil("green plates with AD1", () -> ids().equals(List.of(3)));
        assertEquals("AD1", s.text(R.id.tv_search));
        assertEquals("川AD12345", textInRow(s, 0, R.id.tv_platenumber));

        s.click(R.id.btn_cancle);
        // Cancel drops both filters, and a full first page of 10 shows the unfiltered list again.
        s.waitUntil("all again", () -> rows(s).size() == 10);
        assertEquals("输入车牌号码搜索", s.text(R.id.tv_search));
    }

    /** A car received at another device appears on top; its later edit replaces the row in place. */
    @Test
    public void recordsPushedFromTheServerShowUpLive() throws Exception {
        s.loginAs("zhangsan");
        s.click(R.id.ll_shigong);
        s.waitFor(ExecutionInspectActivity.class);
        s.waitUntil("list", () -> rows(s).size() == 10);
        String plate = DispatchFlow.newPlate();
        // The brand id is left as %d, so the same car can be sent with brand 1 when added and
        // brand 2 when edited.
        String vehicle = "{\"platenumber\":\"" + plate + "\",\"platetypecode\":1,\"miles\":1200,"
                + "\"brandItem\":{\"brandid\":%d},\"seriesItem\":{\"seriesid\":0}}";
        ask("zhangsan", "add_inspect_record", "{\"record_id\":0,\"vehicleInfo\":" + String.format(vehicle, 1) + "}");
        // The new record must appear at row 0, ahead of everything the list already held.
        s.waitUntil("pushed new row", () -> plate.equals(((VDRecord) rows(s).get(0)).getPlatenumber()));
        assertEquals("奥迪", textInRow(s, 0, R.id.tv_brand));
        assertEquals("服务中", textInRow(s, 0, R.id.tv_status));
        int count = rows(s).size();
        int id = ((VDRecord) rows(s).get(0)).getRecordid();

        ask("zhangsan", "update_inspect_record", "{\"record_id\":" + id + ",\"vehicleInfo\":" + String.format(vehicle, 2) + "}");
        s.waitUntil("row updated", () -> "宝马".equals(((VDRecord) rows(s).get(0)).getBrand()));
        assertEquals("宝马", textInRow(s, 0, R.id.tv_brand));
        // The edit must not add a row: the count taken before the update is unchanged.
        assertEquals(count, rows(s).size());
        // indexOf equal to lastIndexOf means the id occurs at most once, so the update replaced
        // the row instead of adding a second one.
        assertTrue(ids().indexOf(id) == ids().lastIndexOf(id));
    }
}
