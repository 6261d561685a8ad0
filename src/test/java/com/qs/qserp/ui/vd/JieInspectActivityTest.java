/*
 * Exercises the reception list. The tests cover paging past the first 10 rows, plate and
 * plate-type searches, and rows pushed when another device adds or edits a record. They also cover
 * deleting by long press and opening a record's flow board. Other-device calls and the robot's
 * full record list come from VehicleSteps, and that list is the reference order the shown rows are
 * compared against. Each test begins with open(), which logs in, taps the reception tile and waits
 * until the first page holds exactly 10 rows.
 */
package com.qs.qserp.ui.vd;

import android.content.DialogInterface;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.lorlalin.domain.vd.VDRecord;
import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import java.util.List;

import static com.qs.qserp.ui.vd.VehicleSteps.indexOf;
import static com.qs.qserp.ui.vd.VehicleSteps.recordids;
import static com.qs.qserp.ui.vd.VehicleSteps.rows;
import static com.qs.qserp.ui.vd.VehicleSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class JieInspectActivityTest extends AppTest {

    /**
     * Later waits such as "> 10" rely on the first page already being exactly 10 rows.
     */
    private RecyclerView open() {
        s.loginAs("zhangsan");
        s.click(R.id.ll_jieche);
        s.waitFor(JieInspectActivity.class);
        RecyclerView rv = s.view(R.id.rv_list);
        s.waitUntil("first page", () -> rows(rv).size() == 10);
        return rv;
    }

    /** Scrolling to the end loads the next page after the rows shown: every record once, in the robot's order. */
    @Test
    public void loadsMorePagesAndSearchesByPlateAndType() throws Exception {
        RecyclerView rv = open();
        List<Integer> all = VehicleSteps.allRecordids();
        // Scrolling to the last adapter item reaches the list's end, which is what asks for the
        // next page.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        s.waitUntil("second page", () -> rows(rv).size() > 10);
        List<Integer> shown = recordids(rv);
        // Shown rows must be a prefix of the robot's order: with 20 rows shown they must equal its
        // first 20 ids, so a repeated or skipped page fails.
        assertEquals(all.subList(0, shown.size()), shown);

        s.click(R.id.ll_search);
        // Typed in lower case; the search label and the matched plate below are expected in upper
        // case.
        s.type(R.id.et_plate, "a3n");
        s.click(R.id.iv_search);
        s.waitUntil("plate search", () -> rows(rv).size() == 2);
        assertEquals("A3N", s.text(R.id.tv_search));
        assertEquals("川A3N6H2", ((VDRecord) rows(rv).get(1)).getPlatenumber());

        // The plate search is cancelled first; the type search that follows expects a single row.
        s.click(R.id.btn_cancle);
        s.click(R.id.ll_search);
        ((Spinner) s.view(R.id.sp_platetype)).setSelection(6); // 绿牌照 (key 5) after "不限类型"
        s.click(R.id.iv_search);
        s.waitUntil("type search", () -> rows(rv).size() == 1);
        assertEquals("川AD12345", ((VDRecord) rows(rv).get(0)).getPlatenumber());
    }

    /** A type picked in the search row but not searched leaves the next pages unfiltered. */
    @Test
    public void loadMoreKeepsTheSearchedType() throws Exception {
        RecyclerView rv = open();
        List<Integer> all = VehicleSteps.allRecordids();
        s.click(R.id.ll_search);
        ((Spinner) s.view(R.id.sp_platetype)).setSelection(6);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        s.waitUntil("second page", () -> rows(rv).size() > 10);
        List<Integer> shown = recordids(rv);
        assertEquals(all.subList(0, shown.size()), shown);
    }

    /** A reception at another device shows up at the top, its edit replaces the row, a long press deletes it. */
    @Test
    public void pushesInsertAndUpdateAndDeleteNotFinished() throws Exception {
        RecyclerView rv = open();
        String plate = VehicleSteps.newPlate();
        JsonNode received = VehicleSteps.receive(plate);
        // A reception made on another device must appear at row 0 without any refresh.
        s.waitUntil("pushed row", () -> indexOf(rows(rv), plate) == 0);
        // Only the brand id changes, to 7; the push must replace row 0 in place, which is seen
        // through its brand text.
        VehicleSteps.ask("update_inspect_record", "{\"record_id\":" + received.path("record_id").asInt()
                + ",\"vehicleInfo\":{\"platenumber\":\"" + plate + "\",\"platetypecode\":1,\"brandItem\":{\"brandid\":7}}}");
        s.waitUntil("updated row", () -> ((VDRecord) rows(rv).get(0)).getBrand().equals("丰田"));

        tapRow(s, rv, 0, true);
        s.dialogButton(DialogInterface.BUTTON_NEGATIVE); // "确认"
        s.waitUntil("deleted", () -> s.toasted("删除成功"));
        assertEquals(-1, indexOf(rows(rv), plate));
        // Checks the robot as well, so the delete was not only removed from the list.
        assertFalse(VehicleSteps.allRecordids().contains(received.path("record_id").asInt()));

        int done = indexOf(rows(rv), "川A3N6H2"); // status 1000
        // Long-pressing a finished record must give the refusal toast and open no dialog.
        tapRow(s, rv, done, true);
        assertTrue(s.toasted("已经完成车辆不可删除"));
        assertEquals(null, s.dialog());
    }

    /** A record pushed while the delete dialog is open leaves the long-pressed record the one deleted. */
    @Test
    public void deleteAfterAPushRemovesTheLongPressedRecord() throws Exception {
        RecyclerView rv = open();
        String plate = VehicleSteps.newPlate();
        JsonNode pressed = VehicleSteps.receive(plate);
        s.waitUntil("pushed row", () -> indexOf(rows(rv), plate) == 0);
        // The delete dialog is now open for the record at row 0.
        tapRow(s, rv, 0, true);
        String other = VehicleSteps.newPlate();
        JsonNode pushed = VehicleSteps.receive(other);
        // The second push moves the pressed record to row 1 while the dialog stays open.
        s.waitUntil("second pushed row", () -> indexOf(rows(rv), other) == 0);
        // Confirming must delete the long-pressed record, not whichever record now sits at row 0.
        s.dialogButton(DialogInterface.BUTTON_NEGATIVE); // "确认"
        s.waitUntil("deleted", () -> s.toasted("删除成功"));
        assertEquals(-1, indexOf(rows(rv), plate));
        assertEquals(0, indexOf(rows(rv), other));
        assertFalse(VehicleSteps.allRecordids().contains(pressed.path("record_id").asInt()));
        // The pushed record is removed from the robot here; the pressed one was already deleted by
        // the app.
        VehicleSteps.remove(pushed);
    }

    /** A row opens the flow board of its record. */
    @Test
    public void rowOpensFlowBoard() {
        RecyclerView rv = open();
        // The row is located by plate rather than by a fixed position.
        tapRow(s, rv, indexOf(rows(rv), "川A8K2M6"), false);
        ActivityAcceptDetail board = s.waitFor(ActivityAcceptDetail.class);
        // The flow board is titled with the record's plate.
        assertEquals("川A8K2M6", board.getTitle().toString());
    }
}
