/*
 * Issues engine oil for record 1 end to end: from the material screen to the output screen, where
 * a stock location must be chosen, and back again. It compares server stock before and after. The
 * finally block hands the oil back on the server whenever its status is not 0.
 */
package com.qs.qserp.ui.vd;

import com.fasterxml.jackson.databind.JsonNode;
import com.lorlalin.domain.erp.ERPStockDepot;
import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityOutputTest extends AppTest {

    /**
     * Quantity of the good in the named depot among the first 10 stock entries for record 1, or 0
     * when no entry has that name.
     */
    private static int stock(String goodsId, String depot) throws Exception {
        for (JsonNode d : WorkFixtures.rpc("get_goods_record_stocks", "{\"goods_id\":\"" + goodsId
                + "\",\"recordid\":\"1\",\"offset\":\"0\",\"pagecount\":\"10\"}").path("stockDepots")) {
            if (d.path("depot").path("name").asText().equals(depot)) {
                return d.path("num").asInt();
            }
        }
        return 0;
    }

    /** Record 1's engine oil is issued from 主仓库: it moves to the picked list and the stock there drops by one. */
    @Test
    public void issuedGoodIsPickedAndLeavesStock() throws Exception {
        int before = stock("101", "主仓库");
        ActivityMaterialsTest.open(s);
        try {
            WorkFixtures.tapRow(s, R.id.rv_list, false, ActivityMaterialsTest.indexOf(s, R.id.rv_list, "JY-5W40-4L"), 0);
            s.click(R.id.txt_save);
            s.waitFor(ActivityOutput.class);
            assertEquals("共1件", s.text(R.id.txt_total));
            s.click(R.id.txt_save);
            // Saving without a location is refused, and the refusal names the good.
            s.waitUntil("refused", () -> s.toasted("请为 极护5W-40全合成机油4L 选择库位"));

            // Tapping txt_stats opens the location list; the 主仓库 entry must show the stock read
            // from the server before.
            WorkFixtures.tapRow(s, R.id.rv_list, false, 0, R.id.txt_stats);
            s.waitUntil("stock locations", () -> !WorkFixtures.rows(s, R.id.rv_list, true).isEmpty());
            List<ERPStockDepot> places = WorkFixtures.rows(s, R.id.rv_list, true);
            int main = 0;
            while (!places.get(main).getDepot().getName().equals("主仓库")) {
                main++;
            }
            assertEquals(before, places.get(main).getNum());
            WorkFixtures.tapRow(s, R.id.rv_list, true, main, 0);
            assertEquals("主仓库", s.text(R.id.txt_stats));
            s.click(R.id.txt_save);

            s.waitFor(ActivityMaterials.class);
            assertTrue(s.toasted("领料成功"));
            s.waitUntil("listed as picked", () -> ActivityMaterialsTest.indexOf(s, R.id.recyclerTwo, "JY-5W40-4L") >= 0);
            // Issuing one unit lowers the depot stock by one, e.g. 20 before gives 19.
            assertEquals(before - 1, stock("101", "主仓库"));
        } finally {
            JsonNode oil = WorkFixtures.booked(1, "JY-5W40-4L");
            if (oil.path("status").asInt() != 0) {
                WorkFixtures.rpc("hand_back_record_goods", "{\"company_id\":1,\"reception_id\":1,\"memo\":\"\",\"ioDepotGoods\":"
                        + "[{\"goodsSnp\":{\"snp_id\":" + oil.path("snp_id").asInt() + "},\"depotPosition\":{\"id\":1,\"depot_id\":1}}]}");
            }
        }
    }
}
