/*
 * Tests the material issue screen for record 1: open logs in, passes the record and its fields as
 * extras, and waits until both rv_list and recyclerTwo have rows. ActivityOutputTest also uses
 * open and indexOf. The tests check the refusals when issuing and the deletion of a pending good.
 */
package com.qs.qserp.ui.vd;

import android.content.DialogInterface;

import com.fasterxml.jackson.databind.JsonNode;
import com.lorlalin.domain.vd.VDRecord;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPGoodsSnpList;
import com.qs.qserp.testing.AppTest;
import com.qs.qserp.testing.Session;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ActivityMaterialsTest extends AppTest {

    /** Opens record 1's material list as the flow board does; waits for both lists. */
    static void open(Session s) throws Exception {
        s.loginAs("lisi");
        VDRecord record = WorkFixtures.record(1);
        s.start(ActivityMaterials.class, "recordid", 1, "record", record, "status", record.getStatus(),
                "vin", record.getVin(), "platenumber", record.getPlatenumber());
        s.waitUntil("both lists", () -> !WorkFixtures.rows(s, R.id.rv_list, false).isEmpty()
                && !WorkFixtures.rows(s, R.id.recyclerTwo, false).isEmpty());
    }

    /** The position of the good with that encode in the list, or -1. */
    static int indexOf(Session s, int listId, String encode) {
        // Linear scan that returns the first row whose encode equals the argument.
        List<ERPGoodsSnpList.ERPGoodsSnp> rows = WorkFixtures.rows(s, listId, false);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getEncode().equals(encode)) {
                return i;
            }
        }
        return -1;
    }

    /** Issuing needs a selection, and none of the selected goods may be out of stock (空气滤清器 has 0). */
    @Test
    public void issueNeedsSelectedGoodsInStock() throws Exception {
        open(s);
        assertTrue(s.text(R.id.txt_yiling).startsWith("已领明细:"));
        // With nothing selected, saving is refused at once. After selecting KL-LX1566 the
        // zero-stock check refuses instead, and the screen stays open.
        s.click(R.id.txt_save);
        assertTrue(s.toasted("请选择需要领取的材料"));
        WorkFixtures.tapRow(s, R.id.rv_list, false, indexOf(s, R.id.rv_list, "KL-LX1566"), 0);
        s.click(R.id.txt_save);
        assertTrue(s.toasted("领料中材料库存为零，请删除！"));
        assertTrue(s.current() instanceof ActivityMaterials);
    }

    /** A selected pending good is deleted on the robot and no longer offered for issue. */
    @Test
    public void deletedGoodLeavesListAndSelection() throws Exception {
        // Books a pending good on the server first, so the test deletes a good it added itself;
        // the finally block removes it if it survived.
        WorkFixtures.rpc("update_stuff", "{\"id\":0,\"record_id\":1,\"sid\":\"YG-2416\",\"stuffname\":\"雨刮片\",\"quanlity\":1}");
        try {
            open(s);
            int row = indexOf(s, R.id.rv_list, "YG-2416");
            // The first tap selects the row and the second hits its delete control, so the later
            // save shows the good left the selection too.
            WorkFixtures.tapRow(s, R.id.rv_list, false, row, 0);
            WorkFixtures.tapRow(s, R.id.rv_list, false, row, R.id.rl_detele);
            assertEquals("是否删除？\n取消\n删除", s.dialogText());
            s.dialogButton(DialogInterface.BUTTON_POSITIVE);
            s.waitUntil("deleted", () -> s.toasted("删除成功"));
            assertEquals(-1, indexOf(s, R.id.rv_list, "YG-2416"));
            assertNull(WorkFixtures.booked(1, "YG-2416"));
            s.click(R.id.txt_save);
            assertTrue(s.toasted("请选择需要领取的材料"));
        } finally {
            // The good is looked up again so cleanup works whether or not the delete succeeded;
            // snp_id is sent as a string.
            JsonNode left = WorkFixtures.booked(1, "YG-2416");
            if (left != null) {
                WorkFixtures.rpc("remove_goods_record", "{\"snp_goods_id\":\"" + left.path("snp_id").asInt() + "\"}");
            }
        }
    }
}
