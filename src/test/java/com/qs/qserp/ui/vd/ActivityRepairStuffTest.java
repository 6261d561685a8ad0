/*
 * Follows material usage for record 2, starting from repair confirmation. The usage screen shows
 * the vehicle and materials with mixed statuses. The 领料 action opens an issue list that holds only
 * status-0 rows, with a total that matches their summed counts. Submitting leads to the materials
 * screen for the same vehicle, which then loads its pending list.
 */
package com.qs.qserp.ui.vd;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.domain.erp.ERPGoodsSnp;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPGoodsSnpList;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ActivityRepairStuffTest extends AppTest {

    /** Opened from repair confirmation of record 2: lists its materials; 领料 gets the pending ones, 材料单 the record. */
    @Test
    public void materialUsageOpensIssueAndMaterialList() throws Exception {
        s.loginAs("lisi");
        s.start(ActivityRepairEnsure.class, "recordid", 2, "record", WorkFixtures.record(2));
        s.click(R.id.btn_stuff);
        s.waitFor(ActivityRepairStuff.class);
        assertEquals("川A5G7T1", s.text(R.id.txt_name));
        assertEquals("车架号: LFMAP22C3L0638271", s.text(R.id.txt_chejia));
        s.waitUntil("materials", () -> !WorkFixtures.rows(s, R.id.rv_list, false).isEmpty());
        List<ERPGoodsSnp> used = WorkFixtures.rows(s, R.id.rv_list, false);
        // The record must hold both a pending material (status 0) and one already handled. This
        // gives the issue screen's filter something to leave out.
        assertTrue(used.stream().anyMatch(g -> g.getEncode().equals("HHS-NGK-7B11") && g.getStatus() == 0));
        assertTrue(used.stream().anyMatch(g -> g.getEncode().equals("LQ-W712") && g.getStatus() != 0));

        s.click(R.id.txt_save);
        s.waitFor(ActivityOutput.class);
        List<ERPGoodsSnpList.ERPGoodsSnp> issue = WorkFixtures.rows(s, R.id.rv_list, false);
        assertFalse(issue.isEmpty());
        assertTrue(issue.stream().allMatch(g -> g.getStatus() == 0));
        RecyclerView rv = s.view(R.id.rv_list);
        // The last row is brought into view before the total is read. The total must equal the
        // summed counts, for example counts 2 and 1 give 共3件.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        s.pump();
        assertEquals("共" + issue.stream().mapToInt(ERPGoodsSnpList.ERPGoodsSnp::getCount).sum() + "件", s.text(R.id.txt_total));
        // Back returns to the usage screen, where the submit action is then used.
        s.back();

        s.click(R.id.txt_submit);
        s.waitFor(ActivityMaterials.class);
        assertEquals("车架号: LFMAP22C3L0638271", s.text(R.id.txt_chejia));
        s.waitUntil("pending list", () -> !WorkFixtures.rows(s, R.id.rv_list, false).isEmpty());
    }
}
