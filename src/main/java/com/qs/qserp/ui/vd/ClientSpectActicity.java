/*
 * Client-management screen that only inflates its layout, installs the base toolbar and sets the
 * title.
 */
package com.qs.qserp.ui.vd;

import android.os.Bundle;

import com.qs.qserp.R;

public class ClientSpectActicity extends BaseWorkActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_client);
        initToolbar();
        setTitle("客户管理");
    }
}
