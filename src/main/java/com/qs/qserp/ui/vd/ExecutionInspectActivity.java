/*
 * Lists inspection work records assigned to the current user in a paged RecyclerView that can be
 * filtered by plate number and plate type. loadRecordDatas sends a get_assign_inspect_records RPC
 * carrying the offset, company, user, page size and the active filter. Its callback replaces the
 * list when the offset is 0 and appends otherwise. refreshDatas runs on first service connection,
 * on swipe, on a changed search and on cancel; loadMoreDatas runs when the adapter reaches the
 * end. platenumber and platetypecode hold the filter last applied. Broadcasts for added or updated
 * records patch the list in place, and tapping a row opens ActivityExecutionRecord.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lorlalin.domain.base.ISEntry;
import com.lorlalin.domain.vd.VDRecord;
import com.lorlalin.domain.vd.VDRecordList;
import com.qs.qserp.AppService;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterExecution;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;
import com.qs.qserp.ui.BaseServiceActivity;

import java.util.ArrayList;
import java.util.List;

public class ExecutionInspectActivity extends BaseServiceActivity {
    private AdapterExecution mAdapter;
    private Spinner spPlatetype;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private LinearLayout llSearch;
    private LinearLayout llInput;
    private AutoCompleteTextView etPlate;
    private TextView btnCancle;
    private TextView iv_search;
    private TextView tvPlate;
    /**
     * Plate filter last sent to the server; an empty string means no plate filter.
     */
    private String platenumber = "";
    /**
     * Plate type key last sent; -1 means any type and matches the entry inserted at spinner
     * position 0.
     */
    private int platetypecode = -1;
    private ArrayAdapter<ISEntry> plateTypeAdapter;
    /**
     * Makes onServiceConnected load data only on the first connection, not on later reconnects.
     */
    private boolean inited = false;
    /**
     * Page size sent to the server, and also the threshold: a returned page shorter than this
     * turns load-more off.
     */
    private int pageitemcount = 10;
    private ConstraintLayout constraint_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_execution_detail);
        initToolbar();
        setTitle("施工单");
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        llInput = (LinearLayout) findViewById(R.id.ll_input);
        spPlatetype = (Spinner) findViewById(R.id.sp_platetype);
        etPlate = (AutoCompleteTextView) findViewById(R.id.et_plate);
        tvPlate = (TextView) findViewById(R.id.tv_search);
        btnCancle = (TextView) findViewById(R.id.btn_cancle);
        iv_search = (TextView) findViewById(R.id.iv_search);
        constraint_search = (ConstraintLayout) findViewById(R.id.constraint_search);
        constraint_search.setVisibility(View.VISIBLE);
        // Works on a shallow clone so that inserting the any-type entry leaves the shared list in
        // AppService.sInititem unchanged; the cast assumes that list is an ArrayList.
        List<ISEntry> items = (List<ISEntry>)((ArrayList<ISEntry>)AppService.sInititem.getPlatetypelist()).clone();
        items.add(0,new ISEntry(-1,"不限类型"));
        plateTypeAdapter = new ArrayAdapter<ISEntry>(this, R.layout.spinner_dropdown_item_left, items);
        spPlatetype.setAdapter(plateTypeAdapter);
        spPlatetype.setSelection(0);

        //设置进度条的颜色
        mSwipeLayout.setColorSchemeColors(Color.rgb(0x2f, 0xdf, 0xbd));
        //给RecycleView设置一个行布局管理器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //创建适配器
        mAdapter = new AdapterExecution(this, R.layout.item_layout_inspect_record);
        mAdapter.setOnLoadMoreListener(new MyRequestLoadMoreListener(), mRecyclerView);
        //设置动画的加载
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Load-more stays off until a page comes back full.
        mAdapter.setEnableLoadMore(false);
        mAdapter.setEmptyView(R.layout.empty_have_no_execution);
        //设置适配器
        mRecyclerView.setAdapter(mAdapter);
        //设置RecycleView的一个触摸事件
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Besides the whole record, the id and status go in as separate extras.
                VDRecord record = (VDRecord)mAdapter.getItem(position);
                Intent intent = new Intent(ExecutionInspectActivity.this,ActivityExecutionRecord.class);
                intent.putExtra("record",record);
                intent.putExtra("recordid",record.getRecordid());
                intent.putExtra("status",record.getStatus());
                startActivity(intent);
            }
        });

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDatas();
            }
        });
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llSearch.setVisibility(View.GONE);
                llInput.setVisibility(View.VISIBLE);
                // Reopening the input restores the filter that was last applied, so edits that
                // were left without searching are discarded.
                spPlatetype.setSelection(plateTypeAdapter.getPosition(new ISEntry(platetypecode,"")));
                etPlate.requestFocus();
                etPlate.setText(platenumber);
                showKeyboard(etPlate);
                // setText leaves the cursor at the start, so it is moved to the end of the
                // restored plate.
                etPlate.setSelection(etPlate.getText().length());
            }
        });

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel resets both filters to their defaults and always reloads, unlike search,
                // which skips a reload when the filter is unchanged.
                tvPlate.setText("输入车牌号码搜索");
                platenumber = "";
                platetypecode = -1;
                etPlate.setText(platenumber);
                spPlatetype.setSelection(plateTypeAdapter.getPosition(new ISEntry(platetypecode,"")));
                btnCancle.setVisibility(View.GONE);
                refreshDatas();
            }
        });

        // Any editor action, not only search, runs search; returning false leaves the action
        // unconsumed.
        etPlate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                search();
                return false;
            }
        });
        // Subscribes to the two actions that onReceiveBroadcast handles itself.
        registReceiver("msg_add_inspect_record","msg_update_inspect_record");
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        if(inited) return;
        inited = true;
        // If a refresh is already showing, a second load is not started.
        if(mSwipeLayout.isRefreshing()) return;
        refreshDatas();
    }

    @Override
    protected void onReceiveBroadcast(Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "msg_add_inspect_record":
            case "msg_update_inspect_record":
                String data = intent.getStringExtra("BUNDLE_BROADCAST_DATA");
                VDRecord record = Utils.jsonToObj(data,VDRecord.class);
                // A payload that cannot be parsed is ignored.
                if(record==null) return;
                // indexOf matches through VDRecord.equals: a matching row is replaced in place,
                // and any other record is inserted at the top, which is then scrolled into view.
                int position = mAdapter.getData().indexOf(record);
                if(position>-1) mAdapter.setData(position,record);
                else {
                    mAdapter.addData(0,record);
                    mRecyclerView.scrollToPosition(0);
                }
                break;
            default:
                super.onReceiveBroadcast(intent);
        }
    }

    private void search() {
        llInput.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);
        etPlate.clearFocus();
        // Uppercased before it is compared and stored, so "abc" and "ABC" count as the same
        // filter.
        String plate = etPlate.getText().toString().toUpperCase();
        int plateType = ((ISEntry)spPlatetype.getSelectedItem()).getKey();
        // Cancel shows whenever either filter is active. For example, an empty plate with type key
        // 2 shows Cancel but keeps the placeholder label.
        if(plate.length()>0||plateType>-1) {
            btnCancle.setVisibility(View.VISIBLE);
            tvPlate.setText(plate.length()>0?plate:"输入车牌号码搜索");
        } else {
            btnCancle.setVisibility(View.GONE);
            tvPlate.setText("输入车牌号码搜索");
        }
        hideKeyboard(etPlate);
        // An unchanged filter skips the reload, though the input has already been collapsed above.
        if(plate.equals(platenumber)&&platetypecode==plateType) return;
        platenumber = plate;
        platetypecode = plateType;
        refreshDatas();
    }

    protected void refreshDatas() {
        // Load-more is turned off during a refresh so a scroll to the end cannot request a page at
        // an offset taken from the rows being replaced.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        // A false return means the message was not sent, so the spinner is stopped here.
        if(!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas() {
        // Pull-to-refresh is disabled while a page loads; the callback, or a failed send, turns it
        // back on.
        mSwipeLayout.setEnabled(false);
        // The offset is the row count; after two full pages of 10 the next request starts at 20.
        if(!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * Offset 0 marks a refresh and any larger offset an appended page; the callback branches on
     * this.
     */
    private boolean loadRecordDatas(final int offset) {
        VDRecordList loadpack = new VDRecordList();
        loadpack.setOffset(offset);
        loadpack.setCompanyid(AppService.sInititem.getCompanyid());
        loadpack.setUserid(AppService.sInititem.getUserid());
        loadpack.setPagecount(pageitemcount);
        loadpack.setPlatenumber(platenumber);
        loadpack.setPlatetype(platetypecode);
        return ServiceHelper.sendRpcMessage(mService, "get_assign_inspect_records", Utils.objToJson(loadpack), new SmackRPCCallback() {
            @Override
            public void proccessMessage(String msg) {
                VDRecordList data = null;
                // An empty reply is treated as a server timeout.
                if(TextUtils.isEmpty(msg)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse response = Utils.jsonToObj(msg, RPCResponse.class);
                    if(response==null) {
                        Misc.toast("接口返回数据解析失败");
                    } else {
                        // A non-negative result means success; otherwise the server's message is
                        // shown and data stays null.
                        if(response.getResult()>=0) {
                            data = Utils.jsonToObj(response.getData(), VDRecordList.class);
                            if(data==null) {
                                Misc.toast("数据解析失败");
                            }
                        } else {
                            Misc.toast(response.getMessage());
                        }
                    }
                }
                // The list changes only when a page was parsed, so any failure keeps the current
                // rows.
                if(data!=null) {
                    if(offset<1) {
                        mAdapter.setNewData(data.getRecords());
                    } else {
                        mAdapter.addData(data.getRecords());
                    }
                    // For example, 10 records keeps load-more on, while 7 turns it off; a full
                    // final page leads to one more request that comes back short.
                    mAdapter.setEnableLoadMore(data.getRecords().size()>=pageitemcount);
                }
                // A refresh only stops its spinner, while a page load ends the adapter footer and
                // re-enables the pull-to-refresh that loadMoreDatas disabled.
                if(offset<1) {
                    mSwipeLayout.setRefreshing(false);
                } else {
                    if(data==null) mAdapter.loadMoreFail();
                    else mAdapter.loadMoreComplete();
                    mSwipeLayout.setEnabled(true);
                }
            }
        });
    }

    /*上拉加载监听器*/
    class MyRequestLoadMoreListener implements BaseQuickAdapter.RequestLoadMoreListener {
        /**
         * Called by the adapter when the list reaches its end while load-more is enabled.
         */
        @Override
        public void onLoadMoreRequested() {
            loadMoreDatas();
        }
    }
}
