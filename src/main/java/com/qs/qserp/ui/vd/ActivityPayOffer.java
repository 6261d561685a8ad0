/*
 * Shows the checkout layout with its toolbar and title set, and adds no other behaviour.
 */
package com.qs.qserp.ui.vd;

import android.os.Bundle;

import com.qs.qserp.R;

public class ActivityPayOffer extends BaseWorkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_offer);
        initToolbar();
        this.setTitle("提交结账");
    }
}
