/*
 * Shows the inspection-station record for an exhaust repair as a display-only screen. onCreate
 * sets the layout, toolbar and title, then binds eight TextViews to their view ids. No listeners
 * are attached, and no EditTexts are used.
 */
package com.qs.qserp.ui.vd;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.qs.qserp.R;

/**
 * 送检记录
 */
public class ExhaustInspectionResult extends BaseWorkActivity {

    private TextView delegationCompany;
    private TextView plateNo , repairno,entertime;
    /**
     * Unlike the intake forms, mileage, VIN and engine capacity are plain TextViews here, so the
     * user cannot edit them.
     */
    private TextView miles,vin,enginecapacity;
    private TextView tvResult;



    private boolean init = false ;
    private int currentstatus ;
    public static int STATUS_1200  = -1200 ;
    public static int STEP_2_INSPECTION = 2 ;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls super first, then sets the layout, so the view lookups below can find their ids.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhaust_inspection_result);
        initToolbar();
        setTitle("尾气修理送检检测站");
        delegationCompany = (TextView) findViewById(R.id.delegation_company) ;
        plateNo = (TextView) findViewById(R.id.plate_no) ;
        repairno = (TextView) findViewById(R.id.repairno) ;
        entertime = (TextView) findViewById(R.id.entertime) ;

        miles = (TextView) findViewById(R.id.miles) ;
        vin = (TextView) findViewById(R.id.vin) ;
        enginecapacity = (TextView) findViewById(R.id.enginecapacity) ;
        tvResult = (TextView) findViewById(R.id.tvResult) ;



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu that the superclass filled.
        super.onCreateOptionsMenu(menu);
        return true;
    }



}
