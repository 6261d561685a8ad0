/*
 * Adds a material to record 6 through the material editor. Saving without a part code is refused,
 * and the code is then filled in from the scanner screen. After saving, the material shows as
 * pending (status 0) in the usage list. The finally block looks up the material by its code on the
 * server and deletes it, so each run starts without it.
 */
package com.qs.qserp.ui.vd;

import com.fasterxml.jackson.databind.JsonNode;
import com.lorlalin.domain.erp.ERPGoodsSnp;
import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;
import com.qs.qserp.ui.ActivityQRScanner;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityStuffEditorTest extends AppTest {

    /** Record 6: a material with the scanned part code is saved and shows in the usage list, waiting for pickup. */
    @Test
    public void scannedMaterialIsSavedOnTheRecord() throws Exception {
        s.loginAs("lisi");
        try {
            s.start(ActivityRepairStuff.class, "recordid", 6, "record", WorkFixtures.record(6));
            s.menu(R.id.action_next);
            s.waitFor(ActivityStuffEditor.class);
            s.menu(R.id.action_save);
            assertTrue(s.toasted("配件编码不能为空"));

            s.click(R.id.btn_scan);
            // The first tap may only handle the camera permission and leave the editor current. A
            // second tap then opens the scanner.
            if (!(s.current() instanceof ActivityQRScanner)) {
                s.click(R.id.btn_scan); // the camera was just allowed
            }
            s.waitFor(ActivityQRScanner.class);
            // The code is typed into the scanner screen's field and confirmed. The editor then
            // receives it in et_sid.
            s.type(R.id.et_code, "KT-CUK2939");
            s.click(R.id.btn_confirm);
            s.waitFor(ActivityStuffEditor.class);
            assertEquals("KT-CUK2939", s.text(R.id.et_sid));
            s.type(R.id.et_stuffname, "空调滤清器");
            s.type(R.id.et_quanlity, "1");
            s.menu(R.id.action_save);

            s.waitFor(ActivityRepairStuff.class);
            assertTrue(s.toasted("材料已保存"));
            // The saved material may reach the list after the screen returns, so this polls the
            // rows rather than checking them once.
            s.waitUntil("booked material listed", () -> WorkFixtures.<ERPGoodsSnp>rows(s, R.id.rv_list, false).stream()
                    .anyMatch(g -> g.getEncode().equals("KT-CUK2939") && g.getStatus() == 0));
        } finally {
            JsonNode booked = WorkFixtures.booked(6, "KT-CUK2939");
            // booked is null when nothing was saved, for example when an assertion failed before
            // saving. In that case there is nothing to remove.
            if (booked != null) {
                WorkFixtures.rpc("remove_goods_record", "{\"snp_goods_id\":\"" + booked.path("snp_id").asInt() + "\"}");
            }
        }
    }
}
