/*
 * Checks that the help screen loads its web view with the help URL built from its type extra. It
 * also fetches that same URL directly, to check the page body for type 3 and a 404 for type 0.
 */
package com.qs.qserp.ui.vd;

import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpActivityTest extends AppTest {
    /**
     * Base of every help URL, with the type number appended: type 3 gives ...index?type=3 and no
     * extra gives ...index?type=0.
     */
    private static final String HELP = "http://app.example/admin/help/index?type=";

    /** The offer screen's help (type 3) shows the offer's help page; without a type the page asked for is type 0, which has none. */
    @Test
    public void showsTheHelpPageOfTheTypeAskedFor() throws Exception {
        s.loginAs(StockSteps.USER);
        s.start(HelpActivity.class, "type", 3);
        assertEquals("帮助说明", s.current().getTitle().toString());
        // The toolbar's help item must be hidden while the help screen itself is showing.
        assertFalse(((Toolbar) s.view(R.id.toolbar)).getMenu().findItem(R.id.action_help).isVisible());
        assertEquals(HELP + 3, shadowOf((WebView) s.view(R.id.activity_news_web_view)).getLastLoadedUrl());
        // This fetches the URL outside the app, so the assertion checks the served content and not
        // only where the web view was pointed.
        HttpURLConnection c = (HttpURLConnection) new URL(HELP + 3).openConnection();
        try (InputStream in = c.getInputStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<h2>报价单使用说明</h2>") && page.contains("<h3>添加服务</h3>"));
        }
        // Leaves the first help screen before a second one is started with no extras.
        s.back();

        s.start(HelpActivity.class);
        assertEquals(HELP + 0, shadowOf((WebView) s.view(R.id.activity_news_web_view)).getLastLoadedUrl());
        assertEquals(404, ((HttpURLConnection) new URL(HELP + 0).openConnection()).getResponseCode());
    }
}
