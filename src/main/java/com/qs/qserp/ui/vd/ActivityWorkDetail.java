/*
 * Shows one work record passed in the intent under the key record, titled with its plate number.
 * Three rows open the inspection, inspection report and repair confirmation screens. Each launch
 * passes the record id and plate number, and the repair screen also receives the whole record.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.lorlalin.domain.vd.VDRecord;
import com.qs.qserp.R;

public class ActivityWorkDetail extends BaseWorkActivity {

    private VDRecord record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_detail);

        record = (VDRecord) getIntent().getSerializableExtra("record");
        // The record extra must be present. mRecordid is inherited from BaseWorkActivity and is
        // set from it here.
        mRecordid = record.getRecordid();

        initToolbar();
        setTitle(record.getPlatenumber());

        // Each listener reads the record field when it is tapped, not when it is created.
        findViewById(R.id.ll_inspect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityWorkDetail.this, ActivityInspectItem.class);
                intent.putExtra("recordid", record.getRecordid());
                intent.putExtra("platenumber", record.getPlatenumber());
                startActivity(intent);
            }
        });

        findViewById(R.id.ll_inspect_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityWorkDetail.this, ActivityInspectReport.class);
                intent.putExtra("recordid", record.getRecordid());
                intent.putExtra("platenumber", record.getPlatenumber());
                startActivity(intent);
            }
        });

        findViewById(R.id.ll_repair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityWorkDetail.this, ActivityRepairEnsure.class);
                intent.putExtra("recordid", record.getRecordid());
                intent.putExtra("record", record);
                intent.putExtra("platenumber", record.getPlatenumber());
                startActivity(intent);
            }
        });
    }


    /**
     * Returns true without inflating a menu, so this screen adds no option items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
