package com.qs.qserp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;

/**
 * Activity base: the layout's Toolbar (id toolbar) as action bar with a back arrow, app-internal
 * broadcast receiving, and soft keyboard and image helpers.
 */
public class BaseToolbarActivity extends AppCompatActivity {
    protected Toolbar mToolbar;

    /**
     * Call after setContentView. The title is set by the caller with setTitle; the up arrow
     * finishes the screen through onBackPressed.
     */
    protected void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onReceiveBroadcast(Intent intent) {

    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveBroadcast(intent);
        }
    }

    private MyBroadcastReceiver receiver;

    /**
     * Broadcasts with the given actions reach onReceiveBroadcast until the activity is destroyed.
     * The app sends them itself (AppApplication.sNotifyCallback), so the receiver is not exported.
     */
    protected void registReceiver(String... actions) {
        if (receiver == null) {
            receiver = new MyBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
            filter.addAction(action);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    protected void unregistReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private InputMethodManager imm;

    protected void showKeyboard(View editText) {
        getImm().showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    protected void hideKeyboard(View view) {
        getImm().hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private InputMethodManager getImm() {
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return imm;
    }

    protected void loadImageToView(ImageView imageView, String url) {
        Misc.loadImageToView(this, imageView, url);
    }

    @Override
    protected void onDestroy() {
        unregistReceiver();
        super.onDestroy();
    }
}
