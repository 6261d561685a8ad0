/*
 * Shows an online help page in a web view, picked by the integer "type" extra appended to the base
 * address (0 when the extra is missing).
 */
package com.qs.qserp.ui.vd;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.webkit.WebSettings;

import com.qs.qserp.R;
import com.qs.qserp.model.ProgressWebView;

public class HelpActivity extends BaseWorkActivity {
    private int type;
    /**
     * Ends with "type=", so the number is appended directly.
     */
    private String baseUrl = "http://app.example/admin/help/index?type=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_online);
        type = this.getIntent().getIntExtra("type", 0);
        initToolbar();
        setTitle("帮助说明");
        initOnlineHelp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Hides the help and save actions from the base menu; both items must be in that menu,
        // since findItem returns null otherwise.
        menu.findItem(R.id.action_help).setVisible(false);
        menu.findItem(R.id.action_save).setVisible(false);
        return true;
    }


    public void initOnlineHelp() {
        ProgressWebView webView = ((ProgressWebView) findViewById(R.id.activity_news_web_view));
        WebSettings webSettings = webView.getSettings();
        String url = baseUrl + type;
        Log.i("sssssss", url);
        // Pinch zoom stays available through the built-in controls while the on-screen zoom
        // buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);//设置WebView属性，能够执行Javascript脚本

        webSettings.setSupportZoom(true); //设置能否缩放
        webSettings.setBuiltInZoomControls(true); // 设置显示缩放条
        // A wide viewport together with overview mode loads the page zoomed out to fit the screen
        // width.
        webSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.setLoadWithOverviewMode(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.loadUrl(url);
    }

}
