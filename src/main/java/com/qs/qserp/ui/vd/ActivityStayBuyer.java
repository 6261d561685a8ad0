/*
 * Lists pending purchase records page by page, optionally filtered by a plate number typed into a
 * search bar. Pull-to-refresh, search and the cancel button request the first page through
 * refreshDatas, and scrolling to the end requests the next page through loadMoreDatas. Both go
 * through loadRecordDatas, which sends get_inspect_records with the offset, page size and plate
 * number. The reply handler decides whether more pages may load and resets the refresh spinner or
 * the load-more footer. The two modes lock each other out: refreshing disables load-more, and
 * loading more disables the swipe gesture until the reply arrives.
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
import com.qs.qserp.adapter.AdapterStayBuyer;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;

import java.util.ArrayList;
import java.util.List;

public class ActivityStayBuyer extends BaseWorkActivity {
    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private AdapterStayBuyer mAdapter;
    private List<String> dataList;
    private LinearLayout llSearch, llInput;
    private AutoCompleteTextView etPlate;
    private TextView btnCancle, tvPlate, iv_search;
    /**
     * Page size sent with each request, and also the threshold for load-more: a reply with fewer
     * records than this turns paging off.
     */
    private int pageitemcount = 10;
    /**
     * Current filter sent with each request, where empty means no filter; search compares the new
     * keyword against it to skip unchanged searches.
     */
    private String platenumber = "";
    private int platetypecode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_buyer);
        initToolbar();
        setTitle("待采购");

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        llSearch = findViewById(R.id.ll_search);
        llInput = findViewById(R.id.ll_input);
        etPlate = findViewById(R.id.et_plate);
        tvPlate = findViewById(R.id.tv_search);
        btnCancle = findViewById(R.id.btn_cancle);
        iv_search = findViewById(R.id.iv_search);

        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Ten empty strings fill the list before any reply arrives.
        dataList = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            String data = new String();
            dataList.add(data);
        }
        mAdapter = new AdapterStayBuyer(R.layout.item_layout_stay_buyer, dataList);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        }, mRecyclerView);
        mAdapter.openLoadAnimation(1);
        // Load-more stays off until a reply shows a full page.
        mAdapter.setEnableLoadMore(false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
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
                // Swaps the label for the input, restores the current filter text and moves the
                // cursor to its end.
                llSearch.setVisibility(View.GONE);
                llInput.setVisibility(View.VISIBLE);
                etPlate.requestFocus();//设置输入焦点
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

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the filter always reloads, even when it was already empty.
                tvPlate.setText("输入车牌号码搜索");
                platenumber = "";
                platetypecode = -1;
                etPlate.setText(platenumber);
                btnCancle.setVisibility(View.GONE);
                refreshDatas();
            }
        });
        etPlate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                search();
                // Returning false leaves the editor action unconsumed.
                return false;
            }
        });
    }

    //搜索方法
    private void search() {
        llInput.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);
        etPlate.clearFocus();//clear focus

        // Keywords are upper-cased before being compared, shown and sent, so "ab12" and "AB12"
        // count as the same search.
        String keyword = etPlate.getText().toString().toUpperCase();
        if (keyword.length() > 0) {
            btnCancle.setVisibility(View.VISIBLE);
        } else {
            btnCancle.setVisibility(View.GONE);
        }

        String plate = "输入车牌号码搜索";
        plate = keyword.length() > 0 ? keyword : plate;
        tvPlate.setText(plate);
        hideKeyboard(etPlate);

        // Only a changed keyword triggers a request; submitting the same plate again just closes
        // the input.
        if (!keyword.equals(platenumber)) {
            platenumber = keyword;
            refreshDatas();
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();

        if (inited) return;
        inited = true;

        // A refresh already in progress is not started a second time.
        if (mSwipeLayout.isRefreshing()) return;

        refreshDatas();
    }

    protected void refreshDatas() {
        // Load-more is turned off while the first page reloads so the two kinds of request cannot
        // overlap. The reply handler turns it back on if the page comes back full.
        mAdapter.setEnableLoadMore(false);

        mSwipeLayout.setRefreshing(true);
        if (!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas() {
        // Disabling swipe stops a refresh from starting while a page is in flight; swipe is
        // enabled again by the reply handler, or below if sending fails. With 10 rows shown, for
        // example, the request asks for offset 10.
        mSwipeLayout.setEnabled(false);

        // The next page starts at the adapter's data count.
        if (!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * An offset of 0 marks a refresh and any larger value a page load, and the callback uses this
     * to decide which UI to reset. A false return means sending failed, and the callers then reset
     * the spinner or footer themselves.
     */
    private boolean loadRecordDatas(final int offset) {
        VDRecordList listpara = new VDRecordList();
        listpara.setOffset(offset);
        listpara.setPagecount(pageitemcount);
        listpara.setPlatenumber(platenumber);
        return ServiceHelper.sendRpcMessage(mService, "get_inspect_records",
                Utils.objToJson(listpara), new SmackRPCCallback() {
                    @Override
                    public void proccessMessage(final String msg) {
                        VDRecordList recordList = null;
                        if (TextUtils.isEmpty(msg)) {
                            Misc.toast(getString(R.string.request_server_timeout));
                        } else {
                            RPCResponse rpcResponse = Utils.jsonToObj(msg, RPCResponse.class);
                            if (rpcResponse == null) {
                                Misc.toast("接口返回数据解析失败");
                            } else if (rpcResponse.getResult() < 0) {
                                Misc.toast(rpcResponse.getMessage());
                            } else {
                                recordList = Utils.jsonToObj(rpcResponse.getData(), VDRecordList.class);
                                if (recordList == null)
                                    Misc.toast("数据解析失败");
                            }
                        }

                        // A full page enables load-more: 10 or more records with the default page
                        // size, while 7, for example, turns it off. On any error the previous
                        // setting is kept.
                        if (recordList != null)
                            mAdapter.setEnableLoadMore(recordList.getRecords().size() >= pageitemcount);

                        // Refresh replies only stop the spinner. Page replies mark the footer as
                        // failed or complete and give back the swipe gesture taken away in
                        // loadMoreDatas.
                        if (offset < 1)
                            mSwipeLayout.setRefreshing(false);
                        else {
                            if (recordList == null)
                                mAdapter.loadMoreFail();
                            else
                                mAdapter.loadMoreComplete();
                            mSwipeLayout.setEnabled(true);
                        }
                    }
                });
    }

}
