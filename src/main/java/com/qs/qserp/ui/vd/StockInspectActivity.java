/*
 * Shows the stock management menu and wires its entry rows to screens. After the layout is set and
 * the toolbar titled, each of eight rows gets a click listener that starts one activity through an
 * explicit intent carrying no extras. All views are looked up once in onCreate and kept in fields
 * for the life of the activity, and further rows of the layout are looked up into fields as well.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.qs.qserp.R;

/**
 * Relies on BaseWorkActivity for initToolbar and setTitle. Each screen opened here is started
 * without finishing this activity.
 */
public class StockInspectActivity extends BaseWorkActivity {

    /**
     * Each field holds one row of activity_inspect_stock and is found by the view id of the same
     * name.
     */
    private LinearLayout ll_goodsManager;
    private LinearLayout ll_stockManager;
    private LinearLayout ll_supplierManager;
    private LinearLayout ll_stockPandect;
    private LinearLayout ll_stockCheck;
    private LinearLayout ll_stockAccess;
    private LinearLayout ll_purchaseRecord;
    private LinearLayout ll_otherPurchase;
    private LinearLayout ll_otherSotck;
    private LinearLayout ll_oherOutput;
    private LinearLayout ll_refund;
    private LinearLayout ll_setting;
    private LinearLayout ll_daiBuyer;
    private LinearLayout ll_daiStorage;
    private LinearLayout ll_daiQuit;
    private LinearLayout ll_wran;

    /**
     * setContentView must run before any findViewById. Otherwise the lookups return null and the
     * setOnClickListener calls below fail with a NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_stock);

        initToolbar();
        setTitle("库存管理 ");

        // The rows in this first group open the buyer, storage, picking and stock-warning screens.
        ll_daiBuyer = (LinearLayout) findViewById(R.id.ll_daiBuyer);
        ll_daiStorage = (LinearLayout) findViewById(R.id.ll_daiStorage);
        ll_daiQuit = (LinearLayout) findViewById(R.id.ll_daiQuit);
        ll_wran = (LinearLayout) findViewById(R.id.ll_wran);
        // Each listener builds an intent for a fixed activity class and starts it; it passes no
        // data and expects no result.
        ll_daiBuyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StockInspectActivity.this, ActivityStayBuyer.class);
                startActivity(intent);
            }
        });
        ll_daiStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StockInspectActivity.this, ActivityStorage.class);
                startActivity(intent);
            }
        });
        ll_daiQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StockInspectActivity.this, ActivityPicking.class);
                startActivity(intent);
            }
        });

        ll_wran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StockInspectActivity.this, ActivityStockWarn.class);
                startActivity(intent);
            }
        });


        // The second group opens the overview, check, access and purchase-record screens, wired
        // the same way as the first group.
        ll_stockPandect = (LinearLayout) findViewById(R.id.ll_stockPandect);
        ll_stockCheck = (LinearLayout) findViewById(R.id.ll_stockCheck);
        ll_stockAccess = (LinearLayout) findViewById(R.id.ll_stockAccess);
        ll_purchaseRecord = (LinearLayout) findViewById(R.id.ll_purchaseRecord);
        ll_stockPandect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StockInspectActivity.this, ActivityStockPandect.class);
                startActivity(intent);
            }
        });

        ll_stockCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StockInspectActivity.this, ActivityStockCheck.class);
                startActivity(intent);
            }
        });

        ll_stockAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StockInspectActivity.this, ActivityStockAccess.class);
                startActivity(intent);
            }
        });

        ll_purchaseRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StockInspectActivity.this, ActivityPurchaseRecord.class);
                startActivity(intent);
            }
        });

        ll_otherPurchase = (LinearLayout) findViewById(R.id.ll_otherPurchase);
        ll_otherSotck = (LinearLayout) findViewById(R.id.ll_otherSotck);
        ll_oherOutput = (LinearLayout) findViewById(R.id.ll_oherOutput);
        ll_refund = (LinearLayout) findViewById(R.id.ll_refund);
        ll_supplierManager = (LinearLayout) findViewById(R.id.ll_supplierManager);
        ll_stockManager = (LinearLayout) findViewById(R.id.ll_stockManager);
        ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
        ll_goodsManager = (LinearLayout) findViewById(R.id.ll_goodsManager);




    }
}
