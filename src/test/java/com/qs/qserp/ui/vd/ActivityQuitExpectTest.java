/*
 * Drives the return-material screen from start to finish against the live backend. It opens the
 * materials list, taps the return action on the brake-pad row, and checks that submitting without
 * a location is refused. It then picks the first stock location offered, submits, and checks two
 * things: the part is back in the pending list, and the server's stock count rose by one. The
 * finally block puts the pads back in a picked state when the return went through, so the test can
 * run again.
 */
package com.qs.qserp.ui.vd;

import com.fasterxml.jackson.databind.JsonNode;
import com.lorlalin.domain.erp.ERPStockDepot;
import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityQuitExpectTest extends AppTest {

    /** Record 1's picked brake pads go back to 配件库 with no reason typed; they wait for pickup again. */
    @Test
    public void returnedGoodGoesBackToStock() throws Exception {
        ActivityMaterialsTest.open(s);
        try {
            // The row is found by part code rather than by a fixed position, so a change in list
            // order does not break the tap. The last argument is the view inside that row that
            // receives the click.
            WorkFixtures.tapRow(s, R.id.recyclerTwo, false, ActivityMaterialsTest.indexOf(s, R.id.recyclerTwo, "SC-BS-F01"), R.id.rl_back);
            s.waitFor(ActivityQuitExpect.class);
            assertEquals("前刹车片", s.text(R.id.txt_name));
            assertEquals("可退数量:1", s.text(R.id.txt_number));
            s.click(R.id.txt_submit);
            s.waitUntil("refused", () -> s.toasted("请选择退料库位"));

            s.click(R.id.txt_location);
            s.waitUntil("stock locations", () -> !WorkFixtures.rows(s, R.id.rv_list, true).isEmpty());
            ERPStockDepot place = WorkFixtures.<ERPStockDepot>rows(s, R.id.rv_list, true).get(0);
            assertEquals("配件库", place.getDepot().getName());
            // This is the stock of 配件库 before the return, read from the row the screen shows. The
            // server figure checked later must be exactly one more, for example 4 before and 5
            // after.
            int before = place.getNum();
            WorkFixtures.tapRow(s, R.id.rv_list, true, 0, 0);
            assertEquals("配件库", s.text(R.id.txt_location));
            assertEquals("", s.text(R.id.edt_reason));
            s.click(R.id.txt_submit);

            s.waitFor(ActivityMaterials.class);
            assertTrue(s.toasted("退料成功"));
            s.waitUntil("pending again", () -> ActivityMaterialsTest.indexOf(s, R.id.rv_list, "SC-BS-F01") >= 0);
            JsonNode pads = WorkFixtures.booked(1, "SC-BS-F01");
            assertEquals(0, pads.path("status").asInt());
            assertEquals(before + 1, WorkFixtures.rpc("get_goods_record_stocks", "{\"goods_id\":\"103\",\"recordid\":\"1\","
                    + "\"offset\":\"0\",\"pagecount\":\"10\"}").path("stockDepots").get(0).path("num").asInt());
        } finally {
            // This runs even when an assertion above failed. Status 0 means the pads wait for
            // pickup again, so they are picked once more through receive_record_goods into the
            // given depot position.
            JsonNode pads = WorkFixtures.booked(1, "SC-BS-F01");
            if (pads.path("status").asInt() == 0) {
                WorkFixtures.rpc("receive_record_goods", "{\"company_id\":1,\"reception_id\":1,\"memo\":\"\",\"ioDepotGoods\":"
                        + "[{\"goodsSnp\":{\"snp_id\":" + pads.path("snp_id").asInt() + "},\"depotPosition\":{\"id\":3,\"depot_id\":2}}]}");
            }
        }
    }
}
