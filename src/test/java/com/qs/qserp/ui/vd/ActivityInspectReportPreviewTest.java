/*
 * Checks the report preview: the checklist's preview button opens a screen that loads the record's
 * report page in a WebView. That same page, fetched over HTTP, is compared before and after the
 * report is made. Each test uses a fresh InspectFixture record and removes it afterwards.
 */
package com.qs.qserp.ui.vd;

import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qs.qserp.AppApplication;
import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityInspectReportPreviewTest extends AppTest {
    private InspectFixture f;

    @Before
    public void receiveVehicle() {
        f = new InspectFixture();
    }

    @After
    public void removeRecord() {
        if (f != null) {
            f.remove();
        }
    }

    private void openChecklist() {
        s.loginAs(InspectFixture.USER);
        s.start(ActivityInspectItem.class, "recordid", f.recordid, "platenumber", f.plate);
        RecyclerView items = s.view(R.id.recyclerViewItem);
        s.waitUntil("checklist", () -> !((BaseQuickAdapter<?, ?>) items.getAdapter()).getData().isEmpty());
    }

    /**
     * Reads the whole body as UTF-8; try-with-resources closes the stream even when reading fails.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void previewShowsTheReportPageThenTheReportIsMade() throws Exception {
        f.rate(11, 111, 3, 112, 2, 113, 1);
        openChecklist();
        s.click(R.id.btn_preview);
        s.waitFor(ActivityInspectReportPreview.class);
        // The WebView shadow only records the loaded URL, so the page text is checked by fetching
        // that URL directly.
        String url = AppApplication.URL_INSPECT_REPORT + f.recordid;
        assertEquals(url, shadowOf((WebView) s.view(R.id.web_content)).getLastLoadedUrl());
        String page = get(url);
        assertTrue(page, page.contains("车辆检测报告（预览）") && page.contains(f.plate) && page.contains("前刹车片厚度：需更换"));

        s.click(R.id.btn_next);
        s.waitFor(ActivityInspectReport.class);
        assertTrue(s.toasted("检测报告已生成"));
        // After generation the preview marker is gone and the inspector row is present.
        page = get(url);
        assertFalse(page.contains("（预览）"));
        assertTrue(page, page.contains("<td>检测人员</td><td>李四</td>"));
    }

    @Test
    public void noReportWithoutAnyResult() {
        openChecklist();
        s.click(R.id.btn_preview);
        s.waitFor(ActivityInspectReportPreview.class);
        s.click(R.id.btn_next);
        // With no rating the server refuses, the preview stays open, and no report exists
        // afterwards. This is the same -2 result that ActivityInspectReportTest checks after
        // revoking.
        s.waitUntil("refused", () -> s.toasted("尚无检测结果，无法生成报告"));
        assertTrue(s.current() instanceof ActivityInspectReportPreview);
        assertEquals(-2, InspectFixture.rpc("get_inspect_report", "{\"recordid\":\"" + f.recordid + "\"}").path("result").asInt());
    }
}
