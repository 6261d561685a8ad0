/*
 * Tests the vehicle record board, ActivityAcceptDetail, opened with a VDRecord that holds only a
 * record id and a plate. One case reads the fixed checked-out record 5 for its operator,
 * inspector, price, payment and dispatch counts, then follows its inspection and quote links. The
 * other case receives a fresh vehicle through VehicleSteps and shows that checkout is refused
 * until a service is booked on the server. It then submits the bill, checks that the server status
 * becomes 300, and removes the received vehicle.
 */
package com.qs.qserp.ui.vd;

import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.lorlalin.domain.vd.VDRecord;
import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityAcceptDetailTest extends AppTest {

    /**
     * An operator line longer than two characters is taken as the sign that the record's flow has
     * loaded.
     */
    private void open(int recordid, String plate) {
        VDRecord record = new VDRecord();
        record.setRecordid(recordid);
        record.setPlatenumber(plate);
        s.start(ActivityAcceptDetail.class, "record", record);
        s.waitUntil("flow of " + plate, () -> s.text(R.id.txt_operator).length() > 2);
    }

    /** A checked-out record's board shows its services, payment and inspector; its steps open their screens. */
    @Test
    public void showsFlowAndLinks() {
        s.loginAs("zhangsan");
        open(5, "川A3N6H2");
        assertEquals("张三  2024-05-18 10:02:44", s.text(R.id.txt_operator));
        assertEquals("检车员：李四", s.text(R.id.txt_jiancheren));
        assertEquals("￥300.0", s.text(R.id.txt_price));
        assertEquals("微信支付：￥ 300.0", s.text(R.id.tv_pay_type));
        assertEquals("已派 ： 2 待派： 0", s.text(R.id.txt_paigong_number));
        // Payment is already recorded for this record (WeChat, 300.0), and the pay button is
        // INVISIBLE.
        assertEquals(View.INVISIBLE, s.view(R.id.btn_pay).getVisibility());

        s.click(R.id.ll_chejian);
        assertEquals(5, s.waitFor(ActivityInspectItem.class).getIntent().getIntExtra("recordid", 0));
        s.back();
        s.waitFor(ActivityAcceptDetail.class);
        s.click(R.id.ll_baojia);
        // The quote screen receives the record's status, 1000 for this checked-out record.
        assertEquals(1000, s.waitFor(ActivityInspectOffer.class).getIntent().getIntExtra("status", 0));
    }

    /** The bill goes to checkout (300) only once a service is booked. */
    @Test
    public void submitsBillOnceServiceBooked() throws Exception {
        String plate = VehicleSteps.newPlate();
        JsonNode received = VehicleSteps.receive(plate);
        int recordid = received.path("record_id").asInt();
        s.loginAs("zhangsan");
        open(recordid, plate);
        s.click(R.id.btn_jiezhang);
        assertTrue(s.toasted("请至少添加一项服务！"));

        VehicleSteps.ask("update_service_records", "{\"record_id\":" + recordid
                + ",\"services\":[{\"id\":11,\"name\":\"更换机油机滤\",\"count\":1,\"price\":80}]}");
        s.back();
        open(recordid, plate);
        assertEquals("更换机油机滤", s.text(R.id.txt_service_cates));
        s.click(R.id.btn_jiezhang);
        s.waitUntil("submitted", () -> s.toasted("已提交结账"));
        assertEquals(View.VISIBLE, s.view(R.id.cardview_jiezhang).getVisibility());
        assertEquals(View.INVISIBLE, s.view(R.id.btn_jiezhang).getVisibility());
        // The status is read back from get_vehicle_flow_info: 300 once the bill is submitted.
        assertEquals(300, VehicleSteps.ask("get_vehicle_flow_info", "{\"recordid\":\"" + recordid + "\"}")
                .path("data").path("status").asInt());
        VehicleSteps.remove(received);
    }
}
