/*
 * Shows a motor vehicle certificate screen. onCreate resets currentstatus, inflates
 * activity_certification, installs the base toolbar, sets the title and looks up its views into
 * fields. Each vehicle and repair field exists twice, bound to ids ending in 1 and 2, alongside a
 * memo, three certificate number views, an info label and an expire image. Only view lookups
 * happen here: no text is set and no listener is attached, and the options menu is the one
 * BaseWorkActivity builds.
 */
package com.qs.qserp.ui.vd;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.qs.qserp.R;

public class Certification extends BaseWorkActivity {
    public static int STEP_9_CERTIFICATION = 9;
    public static int STATUS_1000 = -1100;
    private TextView repaircompanyname1, repaircompanyname2, platenumber1, platenumber2, factorymodel1, factorymodel2, engineno1, engineno2,
            vin1, vin2, repairtype1, repairtype2, repairno1, repairno2, miles1, miles2, entertime1, entertime2,
            outtime1, outtime2, starttime1, starttime2, memo;
    private TextView number1, number2, number3;
    private String signPath1, signPath2;
    private String licenseNo;
    private int thisegId;
    private boolean checkSign = true;
    private int pic_check_result;
    private int currentstatus;  //0
    private String picMsg;
    private ImageView sign1,sign2;
    private boolean flag = false;

    private ImageView expire;
    private TextView tv_certification_text_info;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on every creation, including recreation after a configuration change, because
        // savedInstanceState is not read back.
        currentstatus = 0;
        setContentView(R.layout.activity_certification);
        initToolbar();
        setTitle("机动车合格证");
        tv_certification_text_info = (TextView)findViewById(R.id.tv_certification_text_info);
        expire=(ImageView) findViewById(R.id.expire);
        // All lookups come after setContentView, because before it findViewById finds nothing and
        // returns null.
        repaircompanyname1 = (TextView) findViewById(R.id.repair_company_name1);

        platenumber1 = (TextView) findViewById(R.id.plate_number1);
        factorymodel1 = (TextView) findViewById(R.id.factory_model1);
        engineno1 = (TextView) findViewById(R.id.engine_no1);
        vin1 = (TextView) findViewById(R.id.vin1);
        repairtype1 = (TextView) findViewById(R.id.repair_type1);
        repairno1 = (TextView) findViewById(R.id.repair_no1);
        miles1 = (TextView) findViewById(R.id.miles1);
        entertime1 = (TextView) findViewById(R.id.enter_time1);
        outtime1 = (TextView) findViewById(R.id.out_time1);
        starttime1 = (TextView) findViewById(R.id.start_time1);

        // Second copy of each field, bound to the ids ending in 2.
        repaircompanyname2 = (TextView) findViewById(R.id.repair_company_name2);

        platenumber2 = (TextView) findViewById(R.id.plate_number2);
        factorymodel2 = (TextView) findViewById(R.id.factory_model2);
        engineno2 = (TextView) findViewById(R.id.engine_no2);
        vin2 = (TextView) findViewById(R.id.vin2);
        repairtype2 = (TextView) findViewById(R.id.repair_type2);
        repairno2 = (TextView) findViewById(R.id.repair_no2);
        miles2 = (TextView) findViewById(R.id.miles2);
        entertime2 = (TextView) findViewById(R.id.enter_time2);
        outtime2 = (TextView) findViewById(R.id.out_time2);
        starttime2 = (TextView) findViewById(R.id.start_time2);
        memo = (TextView) findViewById(R.id.memo);

        // The three certificate number views use their own ids, apart from the paired fields
        // above.
        number1 = (TextView) findViewById(R.id.certification_number_1);
        number2 = (TextView) findViewById(R.id.certification_number_2);
        number3 = (TextView) findViewById(R.id.certification_number_3);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base class fills the menu, and returning true is what tells Android to display it.
        super.onCreateOptionsMenu(menu);
        return true;
    }
}
