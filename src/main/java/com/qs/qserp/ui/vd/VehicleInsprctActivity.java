/*
 * Shows a paged, searchable list of inspected vehicles that it fetches over RPC. onCreate wires
 * the views, a plate-type spinner and the listeners. The first service connection calls
 * refreshDatas, which reloads from offset 0, and the adapter's load-more hook calls loadMoreDatas
 * with the current item count as the offset. Both go through loadRecordDatas, which sends a
 * get_inspect_records request carrying the platenumber and platetypecode filters; its callback
 * either replaces or appends the adapter data. search changes those two filter fields and reloads
 * only when they change, while the cancel button resets them and always reloads.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorlalin.domain.base.ISEntry;
import com.lorlalin.domain.vd.VDRecord;
import com.lorlalin.domain.vd.VDRecordList;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.qs.qserp.AppService;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterVdhicle;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;

import java.util.ArrayList;
import java.util.List;

public class VehicleInsprctActivity extends BaseWorkActivity {

    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private AdapterVdhicle mAdapter;
    private FloatingActionButton fabGoTop, fab_add;
    private LinearLayout llSearch,llInput;
    private Spinner spPlatetype;
    private TextView tvPlate,btnCancle, iv_search;
    private AutoCompleteTextView etPlate;
    /**
     * Active plate-number filter sent with every page request; empty means no plate filter, and
     * search stores it upper-cased.
     */
    private String platenumber = "";
    /**
     * Active plate-type filter; -1 matches the 不限类型 entry added at the top of the spinner and
     * means any type.
     */
    private int platetypecode = -1;
    /**
     * Set on the first service connection so later reconnects do not reload the list again.
     */
    private boolean inited = false;
    private ArrayAdapter<ISEntry> plateTypeAdapter;
    /**
     * Page size sent as pagecount; a page that returns fewer records than this turns load-more
     * off.
     */
    private int pageitemcount = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_vehicle);
        initToolbar();
        setTitle("车辆管理");
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        fabGoTop = (FloatingActionButton) findViewById(R.id.fab_go_top);
        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        llInput = (LinearLayout) findViewById(R.id.ll_input);
        spPlatetype = (Spinner) findViewById(R.id.sp_platetype);
        etPlate = (AutoCompleteTextView) findViewById(R.id.et_plate);
        tvPlate = (TextView) findViewById(R.id.tv_search);
        btnCancle = (TextView) findViewById(R.id.btn_cancle);
        fab_add=(FloatingActionButton)findViewById(R.id.fab_add);
        iv_search=(TextView)findViewById(R.id.iv_search);

        // Shallow-copies the shared plate type list, so inserting the any-type entry at index 0
        // does not change the list held by AppService.
        List<ISEntry> ss = (List<ISEntry>) ((ArrayList<ISEntry>) AppService.sInititem.getPlatetypelist()).clone();
        ss.add(0,new ISEntry(-1,"不限类型"));
        plateTypeAdapter = new ArrayAdapter<ISEntry>(this, R.layout.spinner_dropdown_item_left, ss);
        spPlatetype.setAdapter(plateTypeAdapter);
        spPlatetype.setSelection(0);

        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDatas();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        mAdapter = new AdapterVdhicle(R.layout.item_layout_vehicle);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        }, mRecyclerView);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Load-more stays off until a loaded page comes back full, so the empty list at start
        // cannot trigger a page request.
        mAdapter.setEnableLoadMore(false);

        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setEmptyView(R.layout.empty_have_no_vehicle);

        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llSearch.setVisibility(View.GONE);
                llInput.setVisibility(View.VISIBLE);
                // Restores the spinner to the active filter; getPosition finds it through
                // ArrayAdapter's equality lookup, so the match depends on how ISEntry compares
                // entries.
                spPlatetype.setSelection(plateTypeAdapter.getPosition(new ISEntry(platetypecode,"")));
                etPlate.requestFocus();
                etPlate.setText(platenumber);
                showKeyboard(etPlate);
                etPlate.setSelection(etPlate.getText().length());

            }
        });

         iv_search.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 search();
             }
         });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 取消搜索 恢复全部信息
                tvPlate.setText("输入车牌号码搜索");
                platenumber = "";
                platetypecode = -1;
                etPlate.setText(platenumber);
                // Resetting both filters to their defaults and then refreshing always reloads the
                // unfiltered list, even if nothing had been searched.
                spPlatetype.setSelection(plateTypeAdapter.getPosition(new ISEntry(platetypecode,"")));
                btnCancle.setVisibility(View.GONE);
                refreshDatas();
            }
        });


        etPlate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                search();
                // Returning false lets the default editor action handling still run after the
                // search.
                return false;
            }
        });
        registReceiver("msg_add_inspect_record", "msg_update_inspect_record");
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        if(inited) return;
        inited = true;
        // Skips the initial load if a pull-to-refresh has already started one.
        if(mSwipeLayout.isRefreshing()) return;

        refreshDatas();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_save).setVisible(false);
        menu.findItem(R.id.action_add).setVisible(false);
        MenuItem nextItem = menu.findItem(R.id.action_next);
        // The shared toolbar's next item is reused as the add-vehicle entry, which opens
        // ActivityPlatenumber.
        nextItem.setVisible(true).setTitle("添加新车").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(VehicleInsprctActivity.this, ActivityPlatenumber.class);
                startActivity(intent);
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onReceiveBroadcast(Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "msg_add_inspect_record":
            case "msg_update_inspect_record":
                String message = intent.getStringExtra("BUNDLE_BROADCAST_DATA");
                VDRecord record = Utils.jsonToObj(message, VDRecord.class);
                if(record != null) {
                    List<VDRecord> versionList = mAdapter.getData();
                    int pos = versionList.indexOf(record);
                    return;
                }
                break;
            default:
                super.onReceiveBroadcast(intent);
        }
    }


    private void search(){
        llInput.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);
        etPlate.clearFocus();
        // Plates are compared and sent in upper case, so typing 'abc' after 'ABC' counts as the
        // same search and does not reload.
        String plate = etPlate.getText().toString().toUpperCase();
        int type = ((ISEntry) spPlatetype.getSelectedItem()).getKey();
        // The cancel button shows whenever any filter is active, for example an empty plate
        // together with a chosen type whose key is 2.
        if(plate.length()>0 || type >-1){
            btnCancle.setVisibility(View.VISIBLE);
            tvPlate.setText(plate.length()>0 ? plate : "输入车牌号码搜索");
        }else {
            btnCancle.setVisibility(View.GONE);
            tvPlate.setText("输入车牌号码搜索");
        }
        hideKeyboard(etPlate);
        // Only a changed filter reloads; repeating the same search just closes the input row.
        if(!plate.equals(platenumber) || platetypecode != type){
            platenumber = plate;
            platetypecode = type;
            refreshDatas();
        }
    }

    protected void refreshDatas() {
        // Load-more is turned off during a full reload so a page request cannot append to data
        // that is about to be replaced.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        // loadRecordDatas returns false when the request could not be sent; the callback then
        // never runs, so the spinner has to be stopped here.
        if(!loadRecordDatas(0)){
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas() {
        // Swipe refresh is disabled while a page loads. The callback, or a failed send below, turns
        // it back on.
        mSwipeLayout.setEnabled(false);
        // The offset is the number of items already shown, for example 20 after two full pages, so
        // the next page starts after them.
        if (!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * Builds the page request from the current filters and returns whether it was sent; the
     * callback uses offset to choose between a full reload (offset 0) and an append.
     */
    private boolean loadRecordDatas(final int offset) {
        VDRecordList recordList = new VDRecordList();
        recordList.setOffset(offset);
        recordList.setPagecount(pageitemcount);
        recordList.setPlatenumber(platenumber);
        recordList.setPlatetype(platetypecode);

        return ServiceHelper.sendRpcMessage(mService, "get_inspect_records", Utils.objToJson(recordList), new SmackRPCCallback() {
            @Override
            public void proccessMessage(String message) {
                VDRecordList recordList = null;
                // An empty reply is treated as a timeout; every error path leaves recordList null,
                // so the adapter data is left unchanged below.
                if(TextUtils.isEmpty(message)){
                    Misc.toast(getString(R.string.request_server_timeout));
                }else {
                    RPCResponse response = Utils.jsonToObj(message,RPCResponse.class);
                    if(response == null){
                        Misc.toast("接口返回数据解析失败");
                    }else{
                        // A negative result code means the server reported an error, and its
                        // message is shown as is.
                        if(response.getResult() >= 0) {
                            recordList = Utils.jsonToObj(response.getData(), VDRecordList.class);
                            if(recordList == null){
                                Misc.toast("数据解析失败");
                            }
                        }else {
                            Misc.toast(response.getMessage());
                        }
                    }
                }
                if(recordList != null){
                    if (offset < 1) {
                        mAdapter.setNewData(recordList.getRecords());
                    } else {
                        mAdapter.addData(recordList.getRecords());
                    }
                    // Load-more continues only after a full page: with pagecount 10, a reply of 10
                    // records enables it and a reply of 7 disables it.
                    mAdapter.setEnableLoadMore(recordList.getRecords().size() >= pageitemcount);
                }
                // The offset decides which loading indicator to stop, whether or not the request
                // succeeded; a failed append marks load-more as failed, and swipe refresh is
                // turned back on.
                if(offset < 1) {
                    mSwipeLayout.setRefreshing(false);
                } else {
                    if(recordList == null)
                        mAdapter.loadMoreFail();
                    else
                        mAdapter.loadMoreComplete();
                    mSwipeLayout.setEnabled(true);
                }

            }
        });
    }

}
