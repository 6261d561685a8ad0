/*
 * Lists inspection records page by page, filtered by an optional plate number. The search row
 * swaps between a display label (llSearch) and an editor (llInput). A changed, upper-cased plate
 * or the cancel button restarts loading from offset 0 through refreshDatas. Refresh and load-more
 * both go through loadRecordDatas, which sends get_inspect_records over RPC with the offset, page
 * size and plate. Its callback turns load-more on only after a full page and ends whichever
 * spinner the offset implies. The first load runs when the service connects.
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
import com.qs.qserp.adapter.AdapterPicking;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;

import java.util.ArrayList;
import java.util.List;

public class ActivityPicking extends BaseWorkActivity {
    private RecyclerView mRecyclerView;
    private AdapterPicking mAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    private List<String> dataList;
    private int pageitemcount = 10; //每次加载的条目数
    private LinearLayout llSearch;
    private LinearLayout llInput;
    private AutoCompleteTextView etPlate;
    private TextView tvPlate;
    /**
     * The plate filter currently applied, where empty means no filter; search compares new input
     * against it to skip a repeat query.
     */
    private String platenumber = "";
    private TextView btnCancle;
    private int platetypecode = -1;
    private TextView iv_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_picking);
        initToolbar();
        setTitle("待领料");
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
        dataList = new ArrayList<>();
        // The list starts with ten empty strings as its rows.
        for (int i = 0; i < 10; i++) {
            dataList.add(new String());
        }
        mAdapter = new AdapterPicking(R.layout.item_layout_picking, dataList);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        }, mRecyclerView);
        mAdapter.openLoadAnimation(1);
        // Load-more stays off until a reply returns a full page.
        mAdapter.setEnableLoadMore(false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, final View view, int position) {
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
                // Swaps the label for the editor and loads the current filter into it.
                llSearch.setVisibility(View.GONE);
                llInput.setVisibility(View.VISIBLE);
                etPlate.requestFocus();
                etPlate.setText(platenumber);
                showKeyboard(etPlate);
                // Puts the cursor after the existing text so typing continues from the end.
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
                // Clears the filter and reloads the unfiltered list from offset 0.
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
     * Closes the editor and shows the cancel button only for a non-empty plate. A reload is issued
     * only when the plate differs from the one already applied.
     */
    private void search() {
        llInput.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);
        etPlate.clearFocus();
        // Input is upper-cased before use, so "ab12" and "AB12" count as the same plate and don't
        // trigger a second query.
        String plate = etPlate.getText().toString().toUpperCase();
        if (plate.length() > 0) {
            btnCancle.setVisibility(View.VISIBLE);
            tvPlate.setText(plate.length() > 0 ? plate : "搜索车辆");
        }else{
            btnCancle.setVisibility(View.GONE);
            tvPlate.setText("搜索车辆");
        }
        hideKeyboard(etPlate);
        //当两次不同时才刷新
        if(!plate.equals(platenumber)){
            platenumber=plate;
            refreshDatas();
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // inited makes only the first service connection load data, so later reconnects don't
        // reset the list.
        if (inited) {
            return;
        }
        inited = true;
        // Skips the load if a refresh is already in progress, to avoid two overlapping offset-0
        // requests.
        if (mSwipeLayout.isRefreshing()) {
            return;
        }
        refreshDatas();
    }

    protected void refreshDatas() {
        // Load-more is switched off so it can't fire while offset 0 reloads; the callback turns it
        // back on after a full page.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        if (!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas() {
        // Pull-to-refresh is disabled during a load-more so the two requests can't overlap. The
        // callback or the failure branch turns it back on.
        mSwipeLayout.setEnabled(false);
        // The next page starts at the adapter's data count.
        if (!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * Returns whether the RPC could be sent. Everything after that happens in the callback, with
     * offset deciding whether it finishes a refresh or a load-more.
     */
    private boolean loadRecordDatas(final int offset) {
        VDRecordList vdVistRecordList = new VDRecordList();
        vdVistRecordList.setOffset(offset);
        vdVistRecordList.setPagecount(pageitemcount);
        vdVistRecordList.setPlatenumber(platenumber);
        return ServiceHelper.sendRpcMessage(mService, "get_inspect_records",
                Utils.objToJson(vdVistRecordList),
                new SmackRPCCallback() {
                    @Override
                    public void proccessMessage(String resultMsg) {
                        // recordList stays null on a timeout, an unparsable reply, a negative
                        // result or unparsable data, and that null marks failure below.
                        VDRecordList recordList = null;
                        if (TextUtils.isEmpty(resultMsg)) {
                            Misc.toast(getString(R.string.request_server_timeout));
                        } else {
                            RPCResponse response = Utils.jsonToObj(resultMsg, RPCResponse.class);
                            if (response == null) {
                                Misc.toast("接口返回数据解析失败");
                            } else {
                                if (response.getResult() >= 0) {
                                    recordList = Utils.jsonToObj(response.getData(), VDRecordList.class);
                                    if (recordList == null) {
                                        Misc.toast("数据解析失败");
                                    }
                                } else {
                                    Misc.toast(response.getMessage());
                                }
                            }
                        }

                        // Load-more is enabled only after a full page. With pageitemcount 10, a
                        // reply of 10 records enables it and a reply of 7 disables it. On failure
                        // the setting is left as it was.
                        if (recordList != null)
                            mAdapter.setEnableLoadMore(recordList.getRecords().size() >= pageitemcount);

                        // Offset 0 is the refresh path and only stops the spinner. Any positive
                        // offset is a load-more, which reports fail or complete and re-enables
                        // pull-to-refresh.
                        if (offset < 1) {
                            //刷新
                            mSwipeLayout.setRefreshing(false);
                        } else {
                            //加载更多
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
