/*
 * Exhaust repair completion inspection form. onCreate inflates the layout, installs the base
 * toolbar and sets the title. It then binds the header text views, the conclusion and opinion
 * fields, the two signature images with their date labels, the GPS label and two camera images. It
 * also wires a rule button that opens Flipper_Pic, then hides that button. The options menu is the
 * one the base class builds.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlalin.domain.base.ISSEntry;
import com.qs.qserp.R;

import java.util.List;

public class ExhaustCompletion extends BaseWorkActivity {
    private EditText low_hc, high_hc, absorptioncoefficient, low_co, high_co, smoke, conclusion, opinion;
    ImageView ivDSign, ivRSign;
    private ImageView rule;
    private Bitmap mRSignBitmap, mDSignBitmap;
    private List<ISSEntry> selectItem;

    private LinearLayout addContainer;
    /**
     * Private static, so its value lives in the class and persists across instances of this
     * activity within the process.
     */
    private static int INSPECTION_NUMS = 0;
    private boolean init = false;
    private boolean addRowFlag = true;
    private boolean gasolineFlag = true;
    private TextView tv_gps;

    private ImageView iv_camera;
    private ImageView iv_camera_exh;
    private  TextView delegation_company ;
    private TextView vehicleid ;
    private TextView factory_type;
    private  TextView repairno ;
    private TextView engine_no ;
    private  TextView chassis_id;
    private TextView rsigndate;
    private TextView dsigndate;
    private EditText co_5025;
    private EditText hc_5025;
    private EditText no_5025;
    private EditText co_2540;
    private EditText hc_2540;
    private EditText no_2540;
    private EditText cooler_temperature;
    public static int STATUS_800 = -800;
    public static int STEP_8_INSPECTION = 8;
    private int currentStatus;
    private String rsignaturepath, dsignaturepath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhaust_completion);
        initToolbar();
        setTitle("尾气修理竣工检验记录单");
        delegation_company = (TextView)findViewById(R.id.delegation_company);
        vehicleid = (TextView)findViewById(R.id.vehicleid);
        factory_type = (TextView)findViewById(R.id.factory_type);
        repairno = (TextView)findViewById(R.id.repairno);
        engine_no = (TextView)findViewById(R.id.engine_no);
        chassis_id = (TextView)findViewById(R.id.chassis_id);

        conclusion = (EditText) findViewById(R.id.conclusion);
        opinion = (EditText) findViewById(R.id.opinion);


        ivRSign = (ImageView) findViewById(R.id.iv_rsign);
        ivDSign = (ImageView) findViewById(R.id.iv_dsign);
        tv_gps = (TextView) findViewById(R.id.tv_gps);
        rsigndate = (TextView) findViewById(R.id.rsigndate);
        dsigndate = (TextView) findViewById(R.id.dsigndate);
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        iv_camera_exh = (ImageView) findViewById(R.id.iv_camera_exh);

        addContainer = (LinearLayout) findViewById(R.id.ll_add_container);
        rule = (ImageView) findViewById(R.id.btn_guifan);
        rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Flipper_Pic receives this fixed string under the extra key "i".
                intent.putExtra("i", "竣工检验exh");
                intent.setClass(ExhaustCompletion.this, Flipper_Pic.class);
                startActivity(intent);
                // Moves focus to the button's parent so an edited field loses focus; in touch
                // mode, requestFocus succeeds only on a view that is focusable in touch mode,
                // hence the line before it.
                ViewGroup focusableViewGroup = (ViewGroup) view.getParent();
                focusableViewGroup.setFocusableInTouchMode(true);
                focusableViewGroup.requestFocus();
            }
        });
        // Hidden right after wiring, so its listener only runs if the button is made visible
        // again.
        rule.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base class fills the menu, and returning true is what tells Android to display it.
        super.onCreateOptionsMenu(menu);
        return true;
    }
}
