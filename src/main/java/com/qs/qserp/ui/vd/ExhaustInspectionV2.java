/*
 * Builds the intake inspection record form for exhaust repairs. onCreate sets the layout, toolbar
 * and title, then binds the header TextViews, the EditText and CheckText entry widgets, the camera
 * image and the rule button by view id. The rule button gets a click listener that opens
 * Flipper_Pic labelled for vehicle intake. The button is then set to GONE at the end of onCreate,
 * so it starts hidden.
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
 * 尾气修理进厂检验记录单
 */
public class ExhaustInspectionV2 extends BaseWorkActivity {

    private TextView delegationCompany;
    private TextView plateNo , repairno , entertime ;

    private EditText checkno ;
    private TextView checkmemo ;
    private EditText obd_errorinfo , miles , opinion , conclusion;
    private  CheckText dieselstall;
    private EditText no_2540 , no_5025 , hc_2540 , hc_5025;
    private EditText absorptioncoefficient , smoke ,  co_2540 ,  co_5025 ;
    private TextView vin ,tv_gps;
    private EditText enginecapacity ;
    private CheckText startingperformance , obd_errorcode, obd_errorlamp ,  engine_state ,engine_oilleak ,exhaust_state;
    private EditText water_temperature , engine_errorinfo  , exhaust_errorinfo ,dc_repairrecord ,other_works;
    private EditText low_co ,  high_co , low_hc , high_hc  ;
    private ImageView iv_camera;

    private EditText exhaust_smoke , exhaust_no,exhaust_hc,exhaust_co,exhaust_lec;

    private ImageView rule;
    protected ViewGroup photoGridContainer;


    private boolean init = false ;
    private int currentstatus ;
    /**
     * Public, static and not final, so any class can read or reassign this value, and every
     * instance shares it.
     */
    public static int STATUS_200  = -200 ;
    public static int STEP_2_INSPECTION = 2 ;
    private boolean gasolineFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, and setContentView must run before the lookups below, or
        // findViewById returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhaust_inspection_v2);
        initToolbar();
        setTitle("尾气修理进厂检验记录单");
        delegationCompany = (TextView) findViewById(R.id.delegation_company) ;
        plateNo = (TextView) findViewById(R.id.plate_no) ;
        repairno = (TextView) findViewById(R.id.repairno) ;
        entertime = (TextView) findViewById(R.id.entertime) ;
        checkno = (EditText) findViewById(R.id.checkno) ;
        // The TextView is bound to the layout id memo, so its field name and its id differ.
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
        // The rule image uses the layout id btn_guifan.
        rule = (ImageView) findViewById(R.id.btn_guifan);

        // The listener is attached even though the button is hidden just after. It can only fire
        // if the button is later made visible again.
        rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Flipper_Pic receives the vehicle-intake label under key "i". The request form
                // passes the repair-request label under the same key.
                intent.putExtra("i", "车辆进厂");
                intent.setClass(ExhaustInspectionV2.this, Flipper_Pic.class);
                startActivity(intent);
                // The parent must be a ViewGroup for this cast to work. Making it focusable in
                // touch mode and requesting focus pulls focus off any EditText.
                ViewGroup viewGroup = (ViewGroup) v.getParent();
                viewGroup.setFocusableInTouchMode(true);
                viewGroup.requestFocus();
            }
        });
        // GONE removes the button from layout and from touch handling. INVISIBLE would keep its
        // space.
        rule.setVisibility(View.GONE);


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu built by the superclass.
        super.onCreateOptionsMenu(menu);
        return true;
    }

}
