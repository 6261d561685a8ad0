/*
 * Shows the stock warning list and loads pages by sending "get_inspect_records" with a serialized
 * VDRecordList that holds the offset, a page size of 10 and the search text. The first load runs
 * on the first service connection. Later loads run on pull-to-refresh, load-more, a changed
 * search, or cancelling the search. platenumber holds the applied search text and is read by every
 * request. The reply callback sets the load-more and spinner state.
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
import com.qs.qserp.adapter.AdapterStockWarn;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;

import java.util.ArrayList;
import java.util.List;

public class ActivityStockWarn extends BaseWorkActivity {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private List<String> dataList;
    private AdapterStockWarn mAdapter;
    private LinearLayout llSearch, llInput;
    private AutoCompleteTextView etPlate;

    private TextView tvPlate;
    private TextView btnCancle;
    private TextView iv_search;

    /**
     * Applied search text, upper-cased by search(); empty means no search. Each request copies it
     * into the VDRecordList.
     */
    private String platenumber = "";
    private int platetypecode = -1;

    /**
     * A reply with at least this many records keeps load-more on: 10 records turn it on, 9 turn it
     * off.
     */
    private int pageitemcount = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_stock_warn);

        initToolbar();
        setTitle("库存预警");

        mRecyclerView = (RecyclerView)findViewById(R.id.rv_list);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        llInput = (LinearLayout) findViewById(R.id.ll_input);
        etPlate = (AutoCompleteTextView) findViewById(R.id.et_plate);
        tvPlate = (TextView) findViewById(R.id.tv_search);
        btnCancle = (TextView) findViewById(R.id.btn_cancle);
        iv_search = (TextView) findViewById(R.id.iv_search);

        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // placeholder items shown before any data is loaded
        dataList = new ArrayList<String>();
        for(int i=0; i< 10; i++) {
            dataList.add(new String());
        }
        mAdapter = new AdapterStockWarn(R.layout.item_layout_stock_warn, dataList);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        }, mRecyclerView);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Load-more stays off until a reply brings a full page.
        mAdapter.setEnableLoadMore(false);
        mRecyclerView.setAdapter(mAdapter);


        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        // A pull reloads from offset 0 with the current platenumber.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDatas();
            }
        });

        // Swaps the label bar for the input bar, prefilled with the applied search text.
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
                search();
            }
        });
        // Clears the search state and reloads page 0 with an empty platenumber.
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPlate.setText("搜索商品名称,编号");
                platenumber = "";
                platetypecode = -1;

                etPlate.setText(platenumber);
                btnCancle.setVisibility(View.GONE);
                refreshDatas();
            }
        });
        etPlate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return false;
            }
        });


    }

    private void search() {
        llInput.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);
        etPlate.clearFocus();
        // Upper-cased as in the label: "abc" becomes "ABC".
        String input = etPlate.getText().toString().toUpperCase();
        String tag = "搜索商品名称,编号";
        if (input.length() > 0 ) {
            btnCancle.setVisibility(View.VISIBLE);
            tvPlate.setText(input.length() > 0 ? input : tag);
        } else {
            btnCancle.setVisibility(View.GONE);
            tvPlate.setText("搜索商品名称,编号");
        }

        hideKeyboard(etPlate);

        // Only changed text sends a request. The new text is stored first because loadRecordDatas
        // reads platenumber.
        if (!input.equals(platenumber)) {
            platenumber = input;
            refreshDatas();
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // The first connection loads once. If the spinner is already showing, a refresh is already
        // running, so no second request is sent.
        if (inited) {
            return;
        }
        inited = true;
        if (mSwipeLayout.isRefreshing()) {
            return;
        }
        refreshDatas();
    }

    /**
     * Turns off load-more while page 0 is requested. If the send is rejected, the spinner stops
     * and a toast is shown.
     */
    protected void refreshDatas() {
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        boolean success = loadRecordDatas(0);
        if (!success) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * Swipe stays disabled until the load-more callback, or until the send fails, so a refresh
     * cannot run alongside it.
     */
    protected void loadMoreDatas() {
        mSwipeLayout.setEnabled(false);
        // The offset is the adapter's data count; with the ten placeholders the first load-more
        // asks for offset 10.
        boolean success = loadRecordDatas(mAdapter.getData().size());
        if (!success) {
            mAdapter.loadMoreFail();
            // The send was rejected, so no callback will turn swipe back on; it is turned back on
            // here.
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * The body is one JSON object built from VDRecordList, so offset, pagecount and platenumber
     * travel as its fields rather than as a parameter map.
     */
    private boolean loadRecordDatas(final int offset) {
        VDRecordList recordList = new VDRecordList();
        recordList.setOffset(offset);
        recordList.setPagecount(pageitemcount);
        recordList.setPlatenumber(platenumber);

        boolean result = ServiceHelper.sendRpcMessage(mService, "get_inspect_records", Utils.objToJson(recordList), new SmackRPCCallback() {
            @Override
            public void proccessMessage(String jsonRsp) {
                VDRecordList records = null;
                if (TextUtils.isEmpty(jsonRsp)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse rpcRsp = Utils.jsonToObj(jsonRsp, RPCResponse.class);
                    if( rpcRsp == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if( rpcRsp.getResult() >= 0 ) {
                        records  = Utils.jsonToObj(rpcRsp.getData(), VDRecordList.class);
                        if( records == null ) {
                            Misc.toast("数据解析失败");
                        }
                    } else {
                        Misc.toast(rpcRsp.getMessage());
                    }

                }
                // If no records parsed, load-more keeps its current state.
                if (records != null)
                    mAdapter.setEnableLoadMore(records.getRecords().size() >= pageitemcount);

                // Offset 0 is a refresh and only stops the spinner. Larger offsets end the
                // load-more as failed or complete and turn swipe back on.
                if (offset < 1) {
                    mSwipeLayout.setRefreshing(false);
                } else {
                    if (records == null)
                        mAdapter.loadMoreFail();
                    else
                        mAdapter.loadMoreComplete();
                    mSwipeLayout.setEnabled(true);
                }
            }
        });
        return result;
    }
}
