/*
 * Shows a paged list of inspection records from the "get_inspect_records" RPC, with a keyword
 * search bar and pull-to-refresh. refreshDatas and loadMoreDatas both go through loadRecordDatas
 * and differ only in offset: 0 for the first page, the adapter's row count for the next. The reply
 * handler decodes the RPCResponse, enables load-more when a full page arrived, and ends either the
 * refresh spinner or the load-more footer. The first load waits for onServiceConnected, and a
 * keyword change from search or the cancel button reloads from the start.
 */
package com.qs.qserp.ui.vd;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lorlalin.domain.vd.VDRecordList;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterStockCheck;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;

import java.util.ArrayList;
import java.util.List;

public class ActivityStockCheck extends BaseWorkActivity {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private AdapterStockCheck mAdapter;
    private List<String> dataList;

    private LinearLayout llSearch;
    private LinearLayout llInput;
    private AutoCompleteTextView etPlate;
    private TextView tvPlate;
    private TextView btnCancle;
    private TextView iv_search;
    /**
     * Page size sent in each request; a shorter reply turns load-more off.
     */
    private int pageitemcount = 10;
    /**
     * Current keyword, uppercased by search() and cleared by the cancel button; every request
     * carries it.
     */
    private String platenumber = "";
    /**
     * Reset to -1 by the cancel button.
     */
    private int platetypecode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_stock_check);
        initToolbar();
        setTitle("库存盘点");
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        llInput = (LinearLayout) findViewById(R.id.ll_input);
        etPlate = (AutoCompleteTextView) findViewById(R.id.et_plate);
        tvPlate = (TextView) findViewById(R.id.tv_search);
        btnCancle = (TextView) findViewById(R.id.btn_cancle);
        iv_search = (TextView) findViewById(R.id.iv_search);

        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Ten empty strings seed the adapter, so the list starts with ten rows and the first
        // load-more offset is 10.
        dataList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            String item = new String();
            dataList.add(item);
        }
        mAdapter = new AdapterStockCheck(R.layout.item_layout_stock_check, dataList);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        }, mRecyclerView);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Load-more stays off until a reply returns a full page, while pull-to-refresh is usable
        // from the start.
        mAdapter.setEnableLoadMore(false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {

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
        // Resets the label, the keyword and platetypecode, hides the cancel button, then reloads
        // from offset 0.
        btnCancle.setOnClickListener(new View.OnClickListener() {   //清除单独搜索
            @Override
            public void onClick(View view) {
                tvPlate.setText("搜索车辆");
                platenumber = "";
                platetypecode = -1;
                etPlate.setText(platenumber);
                btnCancle.setVisibility(View.GONE);
                refreshDatas();
            }
        });
        etPlate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                search();
                return false;
            }
        });
    }


    /**
     * Uppercases the typed text and reloads from offset 0 only when it differs from the current
     * keyword. The label shows the keyword or the hint, and the cancel button appears only for a
     * non-empty keyword.
     */
    private void search() { //搜索
        llInput.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);
        etPlate.clearFocus();

        String num = etPlate.getText().toString().toUpperCase();
        if (num.length() > 0) {
            btnCancle.setVisibility(View.VISIBLE);
            tvPlate.setText(num.length() > 0 ? num : "搜索车辆");
        } else {
            btnCancle.setVisibility(View.GONE);
            tvPlate.setText("搜索车辆");
        }
        hideKeyboard(etPlate);
        if (!num.equals(platenumber)) {
            platenumber = num;
            refreshDatas();
        }
    }

    /**
     * Runs the first load once, after mService is connected, and skips it if a refresh spinner is
     * already showing.
     */
    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        if (inited) return;

        inited = true;
        if(mSwipeLayout.isRefreshing()){
            return;
        }
        refreshDatas();
    }


    /**
     * Turns load-more off and shows the spinner, then requests offset 0. A failed send stops the
     * spinner here, since the reply handler is the other place that stops it.
     */
    protected void refreshDatas() {
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        if (!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * Pull-to-refresh is blocked while a page loads; the reply handler, or a failed send, turns it
     * back on.
     */
    protected void loadMoreDatas() {
        mSwipeLayout.setEnabled(false);
        // The offset is the current row count, so with the ten seeded rows the first page request
        // starts at 10.
        if (!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * The request body is a VDRecordList serialized to JSON that carries offset, page size and
     * the searched plate.
     */
    private boolean loadRecordDatas(final int offset) {
        VDRecordList vdRecordList = new VDRecordList();
        vdRecordList.setOffset(offset);
        vdRecordList.setPagecount(pageitemcount);
        vdRecordList.setPlatenumber(platenumber);
        return ServiceHelper.sendRpcMessage(mService, "get_inspect_records",
                Utils.objToJson(vdRecordList), new SmackRPCCallback() {
                    @Override
                    public void proccessMessage(String paramString) {
                        // recordList stays null on an empty reply, an unparsable envelope, a
                        // negative result or unparsable data, and each case shows a toast.
                        VDRecordList recordList = null;
                        if (TextUtils.isEmpty(paramString)) {
                            Misc.toast(getString(R.string.request_server_timeout));
                        } else {
                            RPCResponse rpcResponse = Utils.jsonToObj(paramString, RPCResponse.class);
                            if (rpcResponse == null) {
                                Misc.toast("接口返回数据解析失败");
                            } else {
                                if (rpcResponse.getResult() >= 0) {
                                    recordList = Utils.jsonToObj(rpcResponse.getData(), VDRecordList.class);
                                    if (recordList == null) {
                                        Misc.toast("数据解析失败");
                                    }
                                } else {
                                    Misc.toast(rpcResponse.getMessage());
                                }
                            }
                        }
                        // With pageitemcount 10, a reply of 10 records enables load-more and one
                        // of 4 disables it.
                        if (recordList != null) {
                            ///加载更多功能的代码
                            mAdapter.setEnableLoadMore(recordList.getRecords().size() >= pageitemcount);
                        }

                        // Offset 0 is a refresh, so only the spinner stops. Any later page ends
                        // the footer as failed (recordList null) or complete, and re-enables
                        // pull-to-refresh.
                        if (offset < 1) {
                            ///下拉刷新的代码
                            mSwipeLayout.setRefreshing(false);

                        } else {
                            if (recordList == null) {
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
