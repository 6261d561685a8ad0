/*
 * Repair dispatch screen that sets its toolbar and title and reads the unqualified inspection
 * items the caller passes under unqualifiedItems.
 */
package com.qs.qserp.ui.vd;

import android.os.Bundle;

import com.lorlalin.domain.vd.VDInspectItem;
import com.qs.qserp.R;

import java.util.ArrayList;

public class ActivityRepairAssign extends BaseWorkActivity {


    private ArrayList<VDInspectItem> inspectItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_assign);
        initToolbar();
        setTitle("维修派工");
        inspectItems = (ArrayList<VDInspectItem>) getIntent().getSerializableExtra("unqualifiedItems");

    }

}
