/*
 * Builds the repair-process inspection and cost list screen for exhaust repairs. onCreate binds
 * the header TextViews and the memo field. It wires three add buttons, each paired with a
 * LinearLayout container for added rows, and fills the list of part sources. It creates empty
 * check and test item lists, binds two camera images, and sets up a rule button that opens
 * Flipper_Pic and then starts hidden. Each add button's handler first checks the inherited
 * editable flag.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qs.qserp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 尾气修理过程检验及费用清单
 */
public class ExhaustRepairInspectionV2 extends BaseWorkActivity {

    private ImageButton addCheckItem , addRecord , addTestItem ;

    private LinearLayout llAddCheckItemContainer , llAddRecordContainer ,llAddTestItemContainer;

    private EditText memo;
    private TextView plate_no;
    private TextView delegation_company;
    private TextView vin;

    private List<String> checkItemsDeletedIndex;
    private List<String> checkItems;
    private Map<String, String> checkItemsValue;
    private List<String> testItemsDeletedIndex;
    private List<String> testItems;
    private Map<String, String> testItemsValue;
    private List<String> stuffNamesDeletedIndex;
    private  TextView tvCamaraTips,tv_gps;
    private ImageView iv_camera,iv_camera_exh,rule;
    private List<String> stuffSources;


    private int INSPECTION_NUMS = 0, INSPECTIONTEST_NUMS = 0;
    private boolean init = false ;
    private boolean checkItemInited = false , stuffItemInited = false , testItemInited = false;
    private boolean addCheckRowFlag = true , addTestRowFlag = true , addRecordRowFlag = true;

    private ArrayAdapter<String> spinneCheckAdapter = null ;
    private ArrayAdapter<String> spinneTestAdapter = null ;

    private  int currentStatus ;
    /**
     * Public, static and not final, so the value is shared by every instance and can be reassigned
     * from anywhere.
     */
    public static int STATUS_400  = -400 ;
    public static int STEP_4_REPAIR = 4 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call comes first, then the layout, so every findViewById below resolves
        // against this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhaust_repair_inspection_v2);
        initToolbar();
        setTitle("尾气修理过程检验及费用清单");

        delegation_company = (TextView) findViewById(R.id.delegation_company) ;
        plate_no = (TextView) findViewById(R.id.plate_no) ;
        vin = (TextView) findViewById(R.id.vin) ;
        tv_gps = (TextView) findViewById(R.id.tv_gps);
        memo = (EditText) findViewById(R.id.memo) ;
        // The camera tips label is bound to the layout id tv_tips.
        tvCamaraTips = (TextView) findViewById(R.id.tv_tips);
        addRecord = (ImageButton) findViewById(R.id.btn_add_record);
        llAddRecordContainer = (LinearLayout) findViewById(R.id.ll_add_record_container);
        addRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!editable){

                }
            }
        });
        // Insertion order fixes each source's index. 0 is shop-supplied genuine part, 1 is
        // shop-supplied aftermarket part, 2 is shop-supplied repaired part, and 3 is
        // owner-purchased.
        stuffSources = new ArrayList<>();
        stuffSources.add("维修厂提供(正厂件)");
        stuffSources.add("维修厂提供(副厂件)");
        stuffSources.add("维修厂提供(修复件)");
        stuffSources.add("车主自购");

        addCheckItem = (ImageButton) findViewById(R.id.btn_add_check_item);
        addTestItem = (ImageButton) findViewById(R.id.btn_add_test_item);
        llAddCheckItemContainer = (LinearLayout) findViewById(R.id.ll_add_check_container);
        llAddTestItemContainer = (LinearLayout) findViewById(R.id.ll_add_test_container);
        // While the inherited editable flag is false, the check-item handler returns at once.
        addCheckItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!editable){
                   return;
                }

            }
        });
        // The test-item handler applies the same editable check before doing anything.
        addTestItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!editable){
                    return;
                }

            }
        });

        // Both lists start empty, with size 0, each time the activity is created.
        checkItems = new ArrayList<String>();
        testItems = new ArrayList<String>();

        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        // A second camera image, separate from iv_camera, uses the layout id iv_camera_exh.
        iv_camera_exh = (ImageView) findViewById(R.id.iv_camera_exh);
        rule = (ImageView) findViewById(R.id.btn_guifan);

        rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Flipper_Pic receives this repair-inspection label under the extra key "i".
                intent.putExtra("i", "维修检验exh");
                intent.setClass(ExhaustRepairInspectionV2.this, Flipper_Pic.class);
                startActivity(intent);
                // The parent must be a ViewGroup for this cast. Once it becomes focusable in touch
                // mode and requests focus, the memo field loses focus.
                ViewGroup viewGroup = (ViewGroup) v.getParent();
                viewGroup.setFocusableInTouchMode(true);
                viewGroup.requestFocus();
            }
        });
        // The button is hidden right after its listener is set, so it takes no clicks unless it is
        // made visible again.
        rule.setVisibility(View.GONE);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu the superclass populated.
        super.onCreateOptionsMenu(menu);
        return true;
    }



}
