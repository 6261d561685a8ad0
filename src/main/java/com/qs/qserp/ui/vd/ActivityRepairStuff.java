/*
 * Material usage list for one service record, loaded page by page from get_service_goods_records
 * using the record passed in by the caller. The first service connection or a pull-to-refresh
 * reloads from offset 0, and scrolling to the end asks for the next page at the current row count,
 * each path switching the other off while it runs. The header shows the vehicle from the record,
 * the add action opens the material editor and a successful save reloads the list. The bottom
 * buttons open the issue screen with pending rows and the materials screen with the record.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorlalin.domain.erp.ERPGoodsSnp;
import com.lorlalin.domain.vd.VDRecord;
import com.lorlalin.domain.vd.VDStuff;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterStuff;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.ERPGoodsSnpList;
import com.qs.qserp.model.vd.RPCResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityRepairStuff extends BaseWorkActivity {

    /**
     * Request code matched in onActivityResult to reload after the editor returns.
     */
    private final int REQUEST_EDIT_STUFF = 100;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView txtName;
    private TextView txtBrand;
    private TextView txtChejia;
    private TextView txtTime;
    private TextView txtSubmit;
    private TextView txtSave;
    AdapterStuff mAdapter;
    /**
     * Record passed by the caller; the header, the page requests and both bottom buttons read it
     * without null checks, so the extra is required.
     */
    private VDRecord vdRecord;

    /**
     * Page size sent with each request; a page shorter than this ends loading more.
     */
    private int pageitemcount = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_stuff);
        initToolbar();
        setTitle("材料使用列表");
        vdRecord = (VDRecord) getIntent().getSerializableExtra("record");
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        txtSubmit = (TextView) findViewById(R.id.txt_submit);
        txtSave = (TextView) findViewById(R.id.txt_save);
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AdapterStuff(R.layout.item_layout_stuff);
        // Load-more stays off until a full first page shows that more rows may exist.
        mAdapter.setEnableLoadMore(false);
        // initHeader reads vdRecord, so the record has to be set before this call.
        mAdapter.addHeaderView(initHeader());
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.empty_have_no_stuff);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        }, mRecyclerView);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDatas();
            }
        });
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityRepairStuff.this,ActivityOutput.class);
                // The issue screen gets the rows still waiting for pickup.
                ArrayList<ERPGoodsSnpList.ERPGoodsSnp> goods = new ArrayList<>();
                for (ERPGoodsSnp item : mAdapter.getData()) {
                    if (item.getStatus() == 0) goods.add((ERPGoodsSnpList.ERPGoodsSnp) item);
                }
                intent.putExtra("ERPGoods", goods);
                intent.putExtra("vehicle_id", vdRecord.getVehicle_id());
                startActivity(intent);

            }
        });
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityRepairStuff.this, ActivityMaterials.class);
                intent.putExtra("record", vdRecord);
                intent.putExtra("status", vdRecord.getStatus());
                intent.putExtra("vin", vdRecord.getVin());
                startActivity(intent);
            }
        });
    }

    /**
     * A null stuff means a new entry, created here for the current record id; an existing entry
     * goes to the editor as given.
     */
    private void editStuff (VDStuff stuff) {
        if (stuff == null) {
            stuff = new VDStuff();
            stuff.setRecord_id(mRecordid);
        }
        Intent intent = new Intent(this, ActivityStuffEditor.class);
        intent.putExtra("stuff", stuff);
        startActivityForResult(intent, REQUEST_EDIT_STUFF);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved material is booked on the record, so the list is reloaded.
        if (requestCode == REQUEST_EDIT_STUFF && resultCode == RESULT_OK) {
            refreshDatas();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Hides the save action. action_next gets an add icon and opens the material editor.
        menu.findItem(R.id.action_save).setVisible(false);
        menu.findItem(R.id.action_next).setIcon(R.drawable.ic_add_white).setVisible(true);
        return true;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        if (!inited) {
            inited = true;
            refreshDatas();
        }
    }

    @Override
    protected void processSaveAndNext(boolean next) {
        // Only the next action is handled, and it always starts a blank entry through
        // editStuff(null).
        super.processSaveAndNext(next);
        if (next) {
            editStuff(null);
         }
    }

    private View initHeader() {
        // Inflated without a parent because the adapter attaches it as a header view.
        View headView = View.inflate(this, R.layout.activity_stuff_header, null);
        txtName = headView.findViewById(R.id.txt_name);
        txtBrand = headView.findViewById(R.id.txt_brand);
        txtChejia = headView.findViewById(R.id.txt_chejia);
        txtTime = headView.findViewById(R.id.txt_time);
        txtName.setText(vdRecord.getPlatenumber());
        txtBrand.setText(vdRecord.getBrand()+" "+vdRecord.getSeries());
        txtChejia.setText("车架号: "+vdRecord.getVin());
        txtTime.setText(vdRecord.getCreated()+"进店");
        return headView;
    }

    /**
     * Load-more is switched off so a refresh and a page load can't overlap; the callback turns it
     * back on only when a full page arrives, and if the send fails it stays off until a later
     * refresh succeeds.
     */
    protected void refreshDatas() {
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        if (!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas() {
        // Pull-to-refresh is disabled while a later page loads so both requests can't run at once.
        // The callback, or a failed send, re-enables it.
        mSwipeLayout.setEnabled(false);
        // The offset is the number of rows held, without the header view added in onCreate.
        if (!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * Sends one page request and returns false only when the message could not be handed to the
     * service; callers then undo their own spinner or load-more state.
     */
    private boolean loadRecordDatas (final int offset) {
        Map<String, String> params = new HashMap<>(3);
        params.put("recordid", ""+vdRecord.getRecordid());
        params.put("offset", ""+offset);
        params.put("pagecount", ""+pageitemcount);
        return ServiceHelper.sendRpcMessage(mService, "get_service_goods_records", params, new SmackRPCCallback(){
            @Override
            public void proccessMessage(String message) {

                // Stays null on every failure path, which the code below treats as a failed load.
                ERPGoodsSnpList goodsSnpList = null;
                if (TextUtils.isEmpty(message)) {//若连接服务器超时
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {//若连接服务器成功
                    RPCResponse rpcResponse = Utils.jsonToObj(message, RPCResponse.class);
                    if (rpcResponse == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if (rpcResponse.getResult() >= 0) {
                        goodsSnpList = Utils.jsonToObj(rpcResponse.getData(), ERPGoodsSnpList.class);
                        if (goodsSnpList == null) {//若数据解析失败
                            Misc.toast("数据解析失败");
                        }
                    } else {
                        Misc.toast(rpcResponse.getMessage());
                    }
                }
                if (goodsSnpList != null) {//若请求数据成功
                    // Offset 0 replaces the list with a copy of the page; any later offset
                    // appends.
                    if (offset < 1) {
                        mAdapter.setNewData(new ArrayList<ERPGoodsSnp>(goodsSnpList.getGoods()));
                    } else {
                        mAdapter.addData(goodsSnpList.getGoods());
                    }
                    // Example: a first page of 10 rows keeps load-more on and the next request
                    // uses offset 10; if that page brings 4 rows the list holds 14 and load-more
                    // turns off.
                    mAdapter.setEnableLoadMore(goodsSnpList.getGoods().size() >= pageitemcount);
                }

                // A refresh only needs its spinner stopped; a page load must also be marked
                // complete or failed on the adapter.
                if (offset < 1) {
                    mSwipeLayout.setRefreshing(false);
                } else {
                    if (goodsSnpList == null) {
                        mAdapter.loadMoreFail();
                    } else {
                        mAdapter.loadMoreComplete();
                    }
                    mSwipeLayout.setEnabled(true);
                }

            }
        });
    }



}
