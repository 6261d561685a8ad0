/*
 * Base fragment that gives subclasses one lazily created broadcast receiver, which forwards each
 * intent to onReceiveBroadcast, plus cached soft-keyboard helpers. Both features go through the
 * host activity captured in onCreate, which must be a BaseServiceActivity or the cast fails. The
 * receiver is unregistered in onDestroy.
 */
package com.qs.qserp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    static {
        // Runs once when the class loads, enabling vector drawables from resources for every
        // subclass.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    protected BaseServiceActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (BaseServiceActivity) getActivity();
    }

    /**
     * Empty by default; subclasses override it to handle the actions they registered.
     */
    protected void onReceiveBroadcast(Intent intent) {

    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveBroadcast(intent);
        }
    }

    private MyBroadcastReceiver receiver;

    /**
     * The same receiver object is reused across calls; each call builds a new filter from only the
     * actions passed.
     */
    protected void registReceiver(String... actions) {
        if (receiver == null) {
            receiver = new MyBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
            filter.addAction(action);
        // Registration goes through the host activity, so it is usable only after onCreate has set
        // mActivity.
        mActivity.registerReceiver(receiver, filter);
    }

    /**
     * Nulling the receiver lets later calls, including the one in onDestroy, skip unregistering
     * twice.
     */
    protected void unregistReceiver() {
        if (receiver != null) {
            mActivity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private InputMethodManager imm;

    protected void showKeyboard(View editText) {
        getImm().showSoftInput(editText, 0x02);
    }

    protected void hideKeyboard(View authTokenInput) {
        getImm().hideSoftInputFromWindow(authTokenInput.getWindowToken(), 0);
    }

    /**
     * Looks up the input method service on first use and caches it; it needs mActivity, so it
     * works only after onCreate.
     */
    private InputMethodManager getImm() {
        if (imm == null) {
            imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return imm;
    }

    @Override
    public void onDestroy() {
        unregistReceiver();
        super.onDestroy();
    }
}
