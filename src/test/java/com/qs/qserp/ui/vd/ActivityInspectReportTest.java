/*
 * Tests the finished report screen: setup rates three items on a fresh record and generates the
 * report by RPC before any screen opens, so each test starts from an existing report. One test
 * reads the rows and revokes the report. The other follows QR code binding by watching the shared
 * request log, then opens the screen again to push. Cleanup removes the record.
 */
package com.qs.qserp.ui.vd;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;
import com.qs.qserp.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ActivityInspectReportTest extends AppTest {
    /**
     * Shared request log; logSince reads only what was appended after a recorded size.
     */
    private static final Path LOG = Session.ROBOT_LOG;
    private InspectFixture f;

    @Before
    public void inspectAndReport() {
        f = new InspectFixture();
        f.rate(21, 211, 1, 212, 1);
        f.rate(11, 111, 3, 112, 2, 113, 1);
        f.rate(31, 311, 2, 312, 1);
        // The ratings must come before this call, since a record without results gets no report.
        InspectFixture.ok("generate_inspect_report", "{\"recordid\":" + f.recordid + "}");
    }

    @After
    public void removeRecord() {
        if (f != null) {
            f.remove();
        }
    }

    /** The report screen as the record's flow board opens it. */
    private ActivityInspectReport open() {
        ActivityInspectReport a = s.start(ActivityInspectReport.class, "recordid", f.recordid);
        RecyclerView rows = s.view(R.id.rv_inspect_result);
        // Three rows, one for each item rated in setup.
        s.waitUntil("report", () -> rows.getAdapter().getItemCount() == 3);
        return a;
    }

    /**
     * Yields the row's name and state separated by a space. findViewHolderForAdapterPosition gives
     * null for a row without a bound holder, so only rows that open waited for are read.
     */
    private String state(int row) {
        RecyclerView rows = s.view(R.id.rv_inspect_result);
        View v = rows.findViewHolderForAdapterPosition(row).itemView;
        return ((TextView) v.findViewById(R.id.tv_itemname)).getText() + " " + ((TextView) v.findViewById(R.id.tv_inspect_state)).getText();
    }

    /**
     * mark is a byte offset taken from Files.size, so decoding starts there and earlier requests
     * are never searched.
     */
    private String logSince(long mark) throws Exception {
        byte[] log = Files.readAllBytes(LOG);
        return new String(log, (int) mark, log.length - (int) mark, "UTF-8");
    }

    @Test
    public void reportShownWorstFirstThenRevoked() {
        s.loginAs(InspectFixture.USER);
        open();
        assertEquals(f.plate, s.text(R.id.tv_platenumber));
        assertEquals("奥迪  A4L", s.text(R.id.tv_brand));
        assertEquals("成都顺达汽车维修有限公司", s.text(R.id.tv_inspect_company));
        assertEquals("李四", s.text(R.id.tv_inspector));
        assertFalse(s.text(R.id.tv_inspect_time).isEmpty());
        assertEquals("制动系统 急需处理", state(0));
        assertEquals("轮胎 密切关注", state(1));
        assertEquals("发动机机油 状况良好", state(2));

        // Revoking asks for confirmation, closes the screen, and leaves the record without a
        // report.
        s.click(R.id.btn_revoke);
        assertTrue(s.dialogText().contains("报告撤消后可进行修改，是否撤消？"));
        s.dialogButton(DialogInterface.BUTTON_POSITIVE);
        s.waitUntil("revoked", () -> s.toasted("报告已撤消") && !(s.current() instanceof ActivityInspectReport));
        assertEquals(-2, InspectFixture.rpc("get_inspect_report", "{\"recordid\":\"" + f.recordid + "\"}").path("result").asInt());
    }

    @Test
    public void qrCodeBindsTheOwnerThenTheReportIsPushed() throws Exception {
        s.loginAs(InspectFixture.USER);
        open();
        long mark = Files.size(LOG);
        s.click(R.id.btn_next);
        s.waitUntil("QR code shown", () -> s.dialog() != null && s.dialog().findViewById(R.id.iv_picture) != null);
        String png = "GET qrcode.example/wx/qrcode/report-" + f.recordid + ".png -> 200";
        // A failed log read counts as not yet, so the wait keeps polling.
        s.waitUntil("QR image fetched", () -> {
            try {
                return logSince(mark).contains(png);
            } catch (Exception e) {
                return false;
            }
        });
        // the owner scans the code with WeChat, which opens the address it holds
        try (InputStream in = new URL("http://qrcode.example/wx/bind/report-" + f.recordid).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("已绑定车辆 " + f.plate));
        }
        // On the second visit the owner is bound, so the next button offers a direct push instead
        // of a QR code.
        s.dialog().dismiss();
        s.back();

        open();
        s.click(R.id.btn_next);
        assertTrue(s.dialogText().contains("该车已绑定车主，是否直接推送？"));
        s.dialogButton(DialogInterface.BUTTON_POSITIVE);
        s.waitUntil("pushed", () -> s.toasted("推送成功"));
    }
}
