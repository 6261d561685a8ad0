/*
 * Hub screen for one exhaust-treatment job. onCreate inflates the layout and finds the header
 * CardView. initHeader then inflates a separate header layout, wires its six image buttons to
 * start ExhaustInspectionV2, ExhaustGuarantee, ExhaustRepairInspectionV2, ExhaustCompletion,
 * Certification and ExhaustInspectionResult, and calls addHeader to put that header into the card.
 * The options menu hides the base save action and adds two always-visible actions with ids 100 and
 * 101, which onOptionsItemSelected dispatches on.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.cardview.widget.CardView;

import com.qs.qserp.R;

public class DetailActivity extends BaseWorkActivity {
    private ImageButton tv_incoming;
    private ImageButton tv_contract;
    private ImageButton tv_process;
    private ImageButton tv_complete;
    private ImageButton tv_certification;
    private ImageButton tv_comment;
    /**
     * Container for the header view built in initHeader; addHeader replaces its contents.
     */
    private CardView cvHeader;

    /*尾气详情的头view*/
    protected View header;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        initToolbar();
        setTitle("尾气治理");
        // Must run before initHeader, because addHeader at the end of initHeader uses cvHeader and
        // would throw a NullPointerException if it were still unset.
        cvHeader = (CardView) findViewById(R.id.header);
        initHeader();
    }

    protected void initHeader() {

        // Inflated without a parent, so the layout params of the header's root are dropped and the
        // CardView applies its own defaults when addHeader adds it.
        header = View.inflate(this, R.layout.detail_header_exhaust, null);
        tv_incoming = (ImageButton) header.findViewById(R.id.tv_incoming);
        tv_contract = (ImageButton) header.findViewById(R.id.tv_contract);
        tv_process = (ImageButton) header.findViewById(R.id.tv_process);
        tv_complete = (ImageButton) header.findViewById(R.id.tv_complete);
        tv_certification = (ImageButton) header.findViewById(R.id.tv_certification);
        tv_comment = (ImageButton) header.findViewById(R.id.tv_comment);
        // Every button here starts its screen with a bare intent carrying no extras, so the target
        // screen receives no record data from this activity.
        tv_incoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailActivity.this, ExhaustInspectionV2.class);
                DetailActivity.this.startActivity(intent);
            }
        });
        tv_contract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailActivity.this, ExhaustGuarantee.class);
                DetailActivity.this.startActivity(intent);
            }
        });
        tv_process.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailActivity.this, ExhaustRepairInspectionV2.class);
                DetailActivity.this.startActivity(intent);
            }
        });
        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailActivity.this, ExhaustCompletion.class);
                DetailActivity.this.startActivity(intent);
            }
        });
        tv_certification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailActivity.this, Certification.class);
                DetailActivity.this.startActivity(intent);
            }
        });
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailActivity.this, ExhaustInspectionResult.class);
                DetailActivity.this.startActivity(intent);
            }
        });
        addHeader();
    }

    /**
     * Clearing the card first lets this run again without stacking headers; re-adding a view that
     * still has a parent would throw IllegalStateException.
     */
    protected final void addHeader() {
        cvHeader.removeAllViews();
        cvHeader.addView(header);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Relies on the base menu containing action_save, because findItem returns null for an id
        // that is not in the menu.
        MenuItem item = menu.findItem(R.id.action_save);
        item.setVisible(false);
        // setShowAsActionFlags returns the same MenuItem, so item now points at the new entry and
        // the icon lands on it.
        item = menu.add(Menu.NONE, 100, Menu.NONE, "取消委托").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.mipmap.delete_item_white);

        item = menu.add(Menu.NONE, 101, Menu.NONE, "维修历史").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.mipmap.search);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Id 100 is reported as handled here with no further action; every other id, including
            // 101, goes to the base class.
            case 100:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
