/*
 * Covers the vehicle-information screen in two flows. The first receives a new car from the
 * reception list through plate entry and model selection. The second edits an existing record from
 * its flow board and then views it read-only. Each test makes its own random plate through
 * VehicleSteps and removes its record at the end through an RPC. The position helper finds a brand
 * or series row by name in the selector's sectioned lists.
 */
package com.qs.qserp.ui.vd;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.VehicleBrandSection;
import com.qs.qserp.model.vd.VehicleSeriesSection;
import com.qs.qserp.testing.AppTest;
import com.qs.qserp.ui.camera.PlateActivity;

import org.junit.Test;

import java.util.List;

import static com.qs.qserp.ui.vd.VehicleSteps.indexOf;
import static com.qs.qserp.ui.vd.VehicleSteps.rows;
import static com.qs.qserp.ui.vd.VehicleSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ActivityVehicleinfoTest extends AppTest {

    /**
     * A new car from the reception list: plate confirmed on the scan screen, looked up (unknown), brand and series
     * chosen in the model selector (saving without a brand is refused), saved: the robot keeps it and pushes the row.
     */
    @Test
    public void receivesNewVehicle() throws Exception {
        // A fresh plate on each run keeps the plate unknown to the lookup, which is the new-car
        // path this test follows.
        String plate = VehicleSteps.newPlate();
        s.loginAs("zhangsan");
        s.click(R.id.ll_jieche);
        // The reception list is kept so the pushed row can be checked in it after the save returns
        // to this screen.
        RecyclerView list = s.waitFor(JieInspectActivity.class).findViewById(R.id.rv_list);
        s.click(R.id.fab_add);
        s.waitFor(PlateActivity.class);
        s.type(R.id.et_plate, plate);
        s.click(R.id.btn_confirm);
        s.waitFor(ActivityPlatenumber.class);
        assertEquals(plate, s.text(R.id.et_platenumber));
        s.menu(R.id.action_next);
        s.waitFor(ActivityVehicleinfo.class);
        assertEquals(plate + "  (蓝牌照)", s.text(R.id.tv_platenumber));
        s.menu(R.id.action_save);
        // Saving before a brand is chosen keeps this screen open and shows a prompt.
        assertTrue(s.toasted("请选择车辆品牌"));

        s.click(R.id.tv_brand);
        s.waitFor(ActivityVehicleModelSelector.class);
        RecyclerView brands = s.view(R.id.rv_list_brand);
        // The brand list must have loaded before the 大众 row can be searched for by name.
        s.waitUntil("brands", () -> rows(brands).size() > 14);
        tapRow(s, brands, position(rows(brands), "大众"), false);
        RecyclerView series = s.view(R.id.rv_list_series);
        // The trailing note counts the rows: one 不清楚 entry plus four series of 大众.
        s.waitUntil("series of 大众", () -> rows(series).size() == 5); // 不清楚 + 4
        tapRow(s, series, position(rows(series), "速腾"), false);
        s.waitFor(ActivityVehicleinfo.class);
        assertEquals("大众  速腾", s.text(R.id.tv_brand));
        s.type(R.id.et_username, "刘洋");
        s.type(R.id.et_miles, "1500");
        s.menu(R.id.action_save);

        s.waitFor(JieInspectActivity.class);
        assertTrue(s.toasted("接车成功"));
        // Index 0 means the new record was pushed to the top of the kept list, not merely added
        // somewhere in it.
        s.waitUntil("pushed row", () -> indexOf(rows(list), plate) == 0);
        // The record is read back by plate and plate type 1 to check the owner name and series
        // saved from this screen.
        JsonNode info = VehicleSteps.ask("get_vehicle_info", "{\"platenumber\":\"" + plate + "\",\"platetype\":\"1\"}").path("data");
        assertEquals("刘洋", info.path("username").asText());
        assertEquals(602, info.path("seriesItem").path("seriesid").asInt());
        // The record is removed by passing the returned vehicleid as service_id.
        VehicleSteps.ask("remove_inspect_records", "{\"service_id\":\"" + info.path("vehicleid").asInt() + "\"}");
    }

    /** From the flow board: the record's data is edited (a bad VIN refused by the shop), its card shows it read-only. */
    @Test
    public void editsRecordAndShowsReadOnly() throws Exception {
        String plate = VehicleSteps.newPlate();
        // The record is created from another device, and only its id and plate are handed to the
        // flow board.
        JsonNode received = VehicleSteps.receive(plate);
        int recordid = received.path("record_id").asInt();
        s.loginAs("zhangsan");
        // Only the id and plate are set on this record. The wait below shows that the flow board
        // loads the operator for itself.
        com.lorlalin.domain.vd.VDRecord record = new com.lorlalin.domain.vd.VDRecord();
        record.setRecordid(recordid);
        record.setPlatenumber(plate);
        s.start(ActivityAcceptDetail.class, "record", record);
        s.waitUntil("flow", () -> s.text(R.id.txt_operator).startsWith("张三"));
        s.click(R.id.ll_jieche);
        s.waitFor(ActivityVehicleinfo.class);
        // The brand text comes from the record the screen loads, so the wait ends only once that
        // data is in.
        s.waitUntil("record data", () -> s.text(R.id.tv_brand).equals("大众  朗逸"));
        // An 8-character VIN is refused with a message asking for 17 characters, and the screen
        // stays open.
        s.type(R.id.et_vin, "LSVAB123");
        s.type(R.id.et_memo, "左前门凹陷");
        s.menu(R.id.action_save);
        s.waitUntil("refused", () -> s.toasted("车架号应为17位"));
        assertTrue(s.current() instanceof ActivityVehicleinfo);
        s.type(R.id.et_vin, "LSVAB1234C5678901");
        s.menu(R.id.action_save);
        s.waitFor(ActivityAcceptDetail.class);
        assertTrue(s.toasted("保存成功"));
        // The server copy must hold the 17-character VIN and the memo typed above.
        JsonNode saved = VehicleSteps.ask("get_inspect_record", "{\"recordid\":\"" + recordid + "\"}").path("data");
        assertEquals("LSVAB1234C5678901", saved.path("vehicleInfo").path("vin").asText());
        assertEquals("左前门凹陷", saved.path("memo_receive").asText());

        // Opening the card shows the same screen read-only: the VIN field is disabled and the save
        // action is hidden.
        s.click(R.id.cardview_jieche);
        s.waitFor(ActivityVehicleinfo.class);
        s.waitUntil("read-only data", () -> s.text(R.id.et_memo).equals("左前门凹陷"));
        assertFalse(s.view(R.id.et_vin).isEnabled());
        assertFalse(((Toolbar) s.view(R.id.toolbar)).getMenu().findItem(R.id.action_save).isVisible());
        VehicleSteps.remove(received);
    }

    /**
     * Returns the first index whose brand or series name matches, and fails the test when none
     * does. Since && binds tighter than ||, each instanceof check is paired with its own null and
     * name checks. Sections without an item are skipped.
     */
    private static int position(List<?> sections, String name) {
        for (int i = 0; i < sections.size(); i++) {
            Object o = sections.get(i);
            if (o instanceof VehicleBrandSection && ((VehicleBrandSection) o).brandItem != null
                    && name.equals(((VehicleBrandSection) o).brandItem.name)
                    || o instanceof VehicleSeriesSection && ((VehicleSeriesSection) o).seriesItem != null
                    && name.equals(((VehicleSeriesSection) o).seriesItem.name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
