/*
 * Builds the exhaust-repair request form screen. onCreate sets the layout, toolbar and title, then
 * binds each widget to a field by view id: read-only TextViews for the vehicle and order header,
 * EditTexts for typed entries, CheckText controls for the option items, and two ImageViews. The
 * rule button is the only widget given a listener here. It opens Flipper_Pic with the form's name
 * in extra "i", then moves focus onto the button's parent.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qs.qserp.R;
import com.qs.qserp.model.CheckText;

/**
 * 尾气修理报修单
 */
public class ExhaustGuarantee extends BaseWorkActivity {

    private TextView delegationCompany;
    private TextView plateNo , factoryModel , repairno , engineno , entertime ;

    private EditText checkno ;
    private TextView checkmemo ;
    private EditText obd_errorinfo , miles , opinion , conclusion;
    private  CheckText dieselstall;
    private TextView vin , tv_gps;
    private EditText enginecapacity ;
    private CheckText startingperformance , obd_errorcode, obd_errorlamp ,  engine_state ,engine_oilleak ,exhaust_state;
    private EditText water_temperature , engine_errorinfo  , exhaust_errorinfo ,dc_repairrecord ,other_works;
    private ImageView iv_camera,rule;



    private EditText exhaust_smoke , exhaust_no,exhaust_hc,exhaust_co,exhaust_lec;


    private boolean init = false ;
    private int currentstatus ;
    public static int STATUS_200  = -300 ;
    public static int STEP_2_INSPECTION = 3 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call must come first, because Android throws if an Activity's onCreate
        // does not call through to super.
        super.onCreate(savedInstanceState);
        // The content view has to be set before any findViewById below, or those lookups return
        // null.
        setContentView(R.layout.activity_exhaust_guarantee);
        initToolbar();
        setTitle("尾气修理报修单");
        delegationCompany = (TextView) findViewById(R.id.delegation_company) ;
        plateNo = (TextView) findViewById(R.id.plate_no) ;

        factoryModel = (TextView) findViewById(R.id.factory_model);
        repairno = (TextView) findViewById(R.id.repairno) ;
        engineno = (TextView) findViewById(R.id.engineno) ;
        entertime = (TextView) findViewById(R.id.entertime) ;


        checkno = (EditText) findViewById(R.id.checkno) ;
        // Bound to the layout id memo, not to an id named checkmemo.
        checkmemo = (TextView ) findViewById(R.id.memo) ;

        obd_errorinfo = (EditText) findViewById(R.id.obd_errorinfo) ;
        miles = (EditText) findViewById(R.id.miles) ;
        opinion = (EditText) findViewById(R.id.opinion) ;
        conclusion = (EditText) findViewById(R.id.conclusion) ;
        vin = (TextView)findViewById(R.id.vin) ;
        tv_gps = (TextView)findViewById(R.id.tv_gps);
        enginecapacity = (EditText) findViewById(R.id.enginecapacity) ;
        startingperformance = (CheckText) findViewById(R.id.startingperformance) ;
        dieselstall = (CheckText) findViewById(R.id.dieselstall);
        obd_errorcode = (CheckText) findViewById(R.id.obd_errorcode) ;
        obd_errorlamp = (CheckText) findViewById(R.id.obd_errorlamp) ;

        engine_state = (CheckText) findViewById(R.id.engine_state) ;
        engine_oilleak = (CheckText) findViewById(R.id.engine_oilleak) ;
        water_temperature = (EditText) findViewById(R.id.water_temperature) ;
        engine_errorinfo = (EditText) findViewById(R.id.engine_errorinfo) ;

        exhaust_state = (CheckText) findViewById(R.id.exhaust_state) ;
        exhaust_errorinfo = (EditText) findViewById(R.id.exhaust_errorinfo) ;


        dc_repairrecord = (EditText) findViewById(R.id.dc_repairrecord) ;
        other_works = (EditText) findViewById(R.id.other_works) ;
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        // The rule button uses the layout id btn_guifan.
        rule = (ImageView) findViewById(R.id.btn_guifan);
        rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The receiving activity reads this label from the intent extras under key "i".
                intent.putExtra("i", "车辆报修");
                intent.setClass(ExhaustGuarantee.this, Flipper_Pic.class);
                startActivity(intent);
                // getParent is cast to ViewGroup, so the button must sit directly inside a
                // ViewGroup or a ClassCastException is thrown. setFocusableInTouchMode(true) also
                // makes the parent focusable, so its requestFocus call takes focus away from any
                // EditText that held it.
                ViewGroup viewGroup = (ViewGroup) v.getParent();
                viewGroup.setFocusableInTouchMode(true);
                viewGroup.requestFocus();
            }
        });


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the menu show, with whatever items the superclass call added.
        super.onCreateOptionsMenu(menu);
        return true;
    }

}
