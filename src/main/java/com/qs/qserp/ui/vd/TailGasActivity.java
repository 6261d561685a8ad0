/*
 * Lists inspection records with pull-to-refresh, paged loading and a plate filter. The plate
 * number and plate type chosen in the search row are kept in platenumber and platetypecode. Every
 * request is built from them and sent as a get_inspect_records RPC over the bound service, whether
 * it is a refresh from offset zero or a next page from the current data count. The first load
 * waits for onServiceConnected. The shared callback parses the reply, turns load-more on only
 * after a full page, and ends either the refresh spinner or the load-more footer depending on the
 * offset.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorlalin.domain.base.ISEntry;
import com.lorlalin.domain.vd.VDRecordList;
import com.qs.qserp.AppService;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterTailgas;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 尾气治理页面
 */

public class TailGasActivity extends BaseWorkActivity {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private LinearLayout llSearch;
    private LinearLayout llInput;
    private TextView tvPlate;
    private TextView btnCancle;
    private TextView iv_search = null;
    private Spinner spPlatetype;
    private AutoCompleteTextView etPlate;
    private ArrayAdapter<ISEntry> plateTypeAdapter;
    private List<String> dataList;
    private AdapterTailgas mAdapter;
    private String platenumber = "";//车牌号码
    private int platetypecode = -1;//车牌类型
    /**
     * Set on the first onServiceConnected, so later reconnects do not trigger another load.
     */
    private boolean inited = false;
    /**
     * The page size sent with every request. A reply must also return this many records for
     * load-more to stay on: 10 records keep it on, 9 turn it off.
     */
    private int pageitemcount = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_tailgas);
        initToolbar();
        setTitle("尾气治理");
        mRecyclerView = findViewById(R.id.rv_list);
        mSwipeLayout = findViewById(R.id.swipeLayout);
        llSearch = findViewById(R.id.ll_search);
        llInput = findViewById(R.id.ll_input);
        spPlatetype = (Spinner) findViewById(R.id.sp_platetype);
        etPlate = (AutoCompleteTextView) findViewById(R.id.et_plate);
        tvPlate = (TextView) findViewById(R.id.tv_search);
        btnCancle = (TextView) findViewById(R.id.btn_cancle);
        iv_search = (TextView) findViewById(R.id.iv_search);


        // The type list is copied before the -1 "any type" entry is inserted at index 0, so the
        // list held by AppService is not changed. The -1 key matches the default platetypecode.
        List<ISEntry> plateTypes = new ArrayList<ISEntry>(AppService.sInititem.getPlatetypelist());
        plateTypes.add(0, new ISEntry(-1, "不限类型"));
        plateTypeAdapter = new ArrayAdapter<ISEntry>(this, R.layout.spinner_dropdown_item_left, plateTypes);
        spPlatetype.setAdapter(plateTypeAdapter);
        spPlatetype.setSelection(0);

        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        dataList = new ArrayList<String>();
        // Ten empty strings fill the list as placeholder rows before any data is fetched.
        for (int i = 0; i < 10; i++) {
            dataList.add(new String());
        }
        mAdapter = new AdapterTailgas(R.layout.item_layout_inspect_record, dataList);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        }, mRecyclerView);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Load-more stays off until a reply returns a full page.
        mAdapter.setEnableLoadMore(false);
        mRecyclerView.setAdapter(mAdapter);

        // Every row opens DetailActivity with no extras, whatever its position.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(TailGasActivity.this, DetailActivity.class);
                startActivity(intent);
            }
        });

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDatas();
            }
        });

        // Swaps the summary row for the input row and fills the inputs with the current filter.
        // The cursor is placed at the end of the plate text.
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSearch.setVisibility(View.GONE);
                llInput.setVisibility(View.VISIBLE);
                spPlatetype.setSelection(plateTypeAdapter.getPosition(new ISEntry(platetypecode, "")));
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
        // Resets both filters to empty and -1, clears the inputs and the label, and reloads
        // unconditionally.
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPlate.setText("输入车牌号码搜索");
                platenumber = "";
                platetypecode = -1;
                etPlate.setText(platenumber);
                spPlatetype.setSelection(plateTypeAdapter.getPosition(new ISEntry(platetypecode, "")));
                btnCancle.setVisibility(View.GONE);

                refreshDatas();
            }
        });

        // Returning false leaves the event unconsumed, so the editor's default handling still runs
        // after search.
        etPlate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return false;
            }
        });
    }

    /**
     * The RPC needs the service, so the first load happens here rather than in onCreate. It is
     * skipped when a refresh is already in progress.
     */
    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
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
     * Reads the filter from the inputs and uppercases the plate. The cancel button appears when a
     * plate is typed or a type other than -1 is chosen.
     */
    private void search() {
        llInput.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);

        etPlate.clearFocus();
        String searchNum = etPlate.getText().toString().toUpperCase();
        int platetypecode = ((ISEntry) spPlatetype.getSelectedItem()).getKey();
        if (searchNum.length() <= 0 && platetypecode <= -1) {
            btnCancle.setVisibility(View.GONE);
            tvPlate.setText("输入车牌号码搜索");
        } else {
            btnCancle.setVisibility(View.VISIBLE);
            tvPlate.setText(searchNum.length() > 0 ? searchNum : "输入车牌号码搜索");
        }
        hideKeyboard(etPlate);
        // The local platetypecode shadows the field, and the fields change only here. Searching
        // the same plate and type again just closes the input row without a reload.
        if (!searchNum.equals(this.platenumber) || this.platetypecode != platetypecode) {
            this.platenumber = searchNum;
            this.platetypecode = platetypecode;
            refreshDatas();
        }
    }

    /**
     * Restarts from offset 0 with load-more off. A false return means the message was not sent, so
     * the spinner is stopped here.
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
        // Pull-to-refresh is disabled while a page loads and enabled again in the callback, or here
        // when the send fails. The offset is the data count, so with 10 rows the next page starts
        // at 10.
        mSwipeLayout.setEnabled(false);
        if (!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * Returns whether the RPC was sent. The reply is handled later in the callback, which uses the
     * captured offset to tell a refresh (0) from a page load.
     */
    private boolean loadRecordDatas(final int offset) {
        VDRecordList rpcparam = new VDRecordList();
        rpcparam.setOffset(offset);
        rpcparam.setPagecount(pageitemcount);
        rpcparam.setPlatenumber(platenumber);
        rpcparam.setPlatetype(platetypecode);
        return ServiceHelper.sendRpcMessage(mService, "get_inspect_records",
                Utils.objToJson(rpcparam), new SmackRPCCallback() {
                    @Override
                    public void proccessMessage(String message) {
                        VDRecordList recordlist = null;
                        // An empty reply is treated as a server timeout. A reply that fails to
                        // parse, carries a negative result, or has data that cannot be decoded
                        // leaves recordlist null after a toast.
                        if (!TextUtils.isEmpty(message)) {
                            RPCResponse response = Utils.jsonToObj(message, RPCResponse.class);
                            if (response == null) {
                                Misc.toast("接口返回数据解析失败");
                            } else {
                                if (response.getResult() < 0) {
                                    Misc.toast(response.getMessage());
                                } else {
                                    recordlist = Utils.jsonToObj(response.getData(), VDRecordList.class);
                                    if (recordlist == null) {
                                        Misc.toast("数据解析失败");
                                    }
                                }
                            }
                        } else {
                            Misc.toast(getString(R.string.request_server_timeout));
                        }
                        // With a decoded list, load-more is enabled only for a full page: 10
                        // records keep it on, and fewer mark the end.
                        if (recordlist != null) {
                            mAdapter.setEnableLoadMore((recordlist.getRecords().size() >= pageitemcount));
                        }
                        // Offset 0 came from refreshDatas, so only the spinner is stopped.
                        // Otherwise the footer is closed as failed or complete, and
                        // pull-to-refresh, which loadMoreDatas disabled, is allowed again.
                        if (offset < 1) {
                            mSwipeLayout.setRefreshing(false);
                        } else {
                            if (recordlist == null) {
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
