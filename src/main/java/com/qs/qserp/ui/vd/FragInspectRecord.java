/*
 * Shows inspection records in a paged list with pull-to-refresh, load-more and a plate-number
 * search bar. The search state in platenumber and platetypecode is read by loadRecordDatas, which
 * sends a "get_inspect_records" request for each page. Its callback replaces the list when the
 * offset is 0 and appends when it is larger. Load-more stays on only while full pages arrive. The
 * first load waits for onServiceConnected. Broadcasts about added or updated records patch the
 * list in place without a reload.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lorlalin.domain.base.ISEntry;
import com.lorlalin.domain.vd.VDRecord;
import com.lorlalin.domain.vd.VDRecordList;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.qs.qserp.AppService;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterInspectRecord;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;
import com.qs.qserp.ui.BaseServiceFragment;

import java.util.ArrayList;
import java.util.List;

public class FragInspectRecord extends BaseServiceFragment {

    /**
     * Current filter, sent with every request; an empty string and -1 mean no filter on plate or
     * type.
     */
    private String platenumber = "";
    private int platetypecode = -1;
    /**
     * Makes the automatic first load happen only once per fragment instance, even if the service
     * connects again.
     */
    private boolean inited = false;

    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private FloatingActionButton fabGoTop;

    private LinearLayout llInput;
    private LinearLayout llSearch;
    private TextView btnCancle;
    private Spinner spPlatetype;
    private AutoCompleteTextView etPlate;
    private TextView tvPlate;

    private ArrayAdapter<ISEntry> plateTypeAdapter;

    private AdapterInspectRecord adapterInspectRecord;
    /**
     * Page size for every request, and also the threshold: a page with fewer rows turns load-more
     * off.
     */
    private int pageitemcount = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        fabGoTop = (FloatingActionButton) view.findViewById(R.id.fab_go_top);
        llSearch = (LinearLayout) view.findViewById(R.id.ll_search);
        llInput = (LinearLayout) view.findViewById(R.id.ll_input);
        spPlatetype = (Spinner) view.findViewById(R.id.sp_platetype);
        etPlate = (AutoCompleteTextView) view.findViewById(R.id.et_plate);
        tvPlate = (TextView) view.findViewById(R.id.tv_search);
        btnCancle = (TextView) view.findViewById(R.id.btn_cancle);

        @SuppressWarnings("unchecked")
        List<ISEntry> plateTypes = (ArrayList<ISEntry>)((ArrayList<ISEntry>)AppService.sInititem.getPlatetypelist()).clone();
        // Key -1 equals the unfiltered value of platetypecode, so a reset selects this entry.
        plateTypes.add(0, new ISEntry(-1, "不限类型"));
        plateTypeAdapter = new ArrayAdapter<>(mActivity, R.layout.spinner_dropdown_item_left, plateTypes);
        spPlatetype.setAdapter(plateTypeAdapter);
        spPlatetype.setSelection(0);

        // 颜色方案
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        // 列表控件
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapterInspectRecord = new AdapterInspectRecord(mActivity, R.layout.item_layout_inspect_record);
        adapterInspectRecord.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        }, mRecyclerView);
        adapterInspectRecord.openLoadAnimation(BaseQuickAdapter.ALPHAIN);

        // Load-more stays off until a loaded page proves there may be more rows.
        adapterInspectRecord.setEnableLoadMore(false);
        mRecyclerView.setAdapter(adapterInspectRecord);
        // 子项的单击事件
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                VDRecord record = (VDRecord) adapterInspectRecord.getItem(position);
                Intent intent = new Intent(mActivity, ActivityWorkDetail.class);
                intent.putExtra("record", record);
                startActivity(intent);
            }
        });

        // 下拉刷新
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDatas();
            }
        });

        // 滚动置顶
        fabGoTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });

        // 添加新的视检记录
        view.findViewById(R.id.fab_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.startActivity(new Intent(mActivity, ActivityPlatenumber.class));
            }
        });

        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSearch.setVisibility(View.GONE);
                llInput.setVisibility(View.VISIBLE);
                // The lookup entry carries only the current key with an empty label, and the
                // spinner is set to the position it resolves to.
                spPlatetype.setSelection(plateTypeAdapter.getPosition(new ISEntry(platetypecode, "")));
                etPlate.requestFocus();
                etPlate.setText(platenumber);
                showKeyboard(etPlate);
                // 光标移至文本末尾
                etPlate.setSelection(etPlate.getText().length());
            }
        });

        view.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel resets both filters to their unfiltered values and always reloads, even
                // if they were already unset.
                tvPlate.setText("输入车牌号码搜索");
                platenumber = "";
                platetypecode = -1;
                etPlate.setText(platenumber);
                spPlatetype.setSelection(plateTypeAdapter.getPosition(new ISEntry(platetypecode, "")));
                btnCancle.setVisibility(View.GONE);
                refreshDatas();
            }
        });

        etPlate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                // Returning false lets the editor's default action handling run after the search.
                return false;
            }
        });

        // Registers the two actions that onReceiveBroadcast handles itself.
        registReceiver("msg_add_inspect_record", "msg_update_inspect_record");
        return view;
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // 只在首次连接服务时加载数据
        if (inited) {
            return;
        } else {
            inited = true;
        }
        // 如果listview正在下拉刷新，则放弃刷新
        if (mSwipeLayout.isRefreshing()) {
            return;
        }
        // A pull-to-refresh already running is not interrupted by a second load.
        refreshDatas();
    }

    @Override
    protected void onReceiveBroadcast(Intent intent) {
        switch (intent.getAction()) {
            case "msg_add_inspect_record":
            case "msg_update_inspect_record":
                // The record arrives as JSON; a payload that fails to parse is ignored.
                VDRecord record = Utils.jsonToObj(intent.getStringExtra("BUNDLE_BROADCAST_DATA"), VDRecord.class);
                if (record == null) {
                    return;
                }
                // indexOf matches by VDRecord equality. A known record is replaced in place; a new
                // one is inserted at the top and scrolled into view.
                int position = adapterInspectRecord.getData().indexOf(record);
                if (position > -1) {
                    adapterInspectRecord.setData(position, record);
                } else {
                    adapterInspectRecord.addData(0, record);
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
        // The number is upper-cased before it is compared and sent, so "abc" and "ABC" give the
        // same search.
        String number = etPlate.getText().toString().toUpperCase();
        int code = ((ISEntry) spPlatetype.getSelectedItem()).getKey();
        // Cancel is shown whenever any filter is active; with only a type chosen, the placeholder
        // text stays.
        if (number.length() > 0 || code > -1) {
            btnCancle.setVisibility(View.VISIBLE);
            tvPlate.setText(number.length() > 0 ? number : "输入车牌号码搜索");
        } else {
            btnCancle.setVisibility(View.GONE);
            tvPlate.setText("输入车牌号码搜索");
        } 
        hideKeyboard(etPlate);
        // A reload happens only when the number or the type differs from the last search, so
        // submitting the same search twice does nothing.
        if (!number.equals(platenumber) || platetypecode != code) {
            platenumber = number;
            platetypecode = code;
            refreshDatas();
        }
    }

    protected void refreshDatas() {
        // Load-more is turned off while page 0 reloads, so both kinds of request do not run at
        // once.
        adapterInspectRecord.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        // A false return is treated as the request not being sent, so the spinner is stopped here
        // because no callback will do it.
        if(!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas() {
        // 设置不可点击，防止重复分页
        mSwipeLayout.setEnabled(false);
        // The offset is the number of records shown.
        if(!loadRecordDatas(adapterInspectRecord.getData().size())) {
            // If the request cannot be sent, the footer shows a failed state and pull-to-refresh
            // is enabled again, since no callback will undo the lock.
            adapterInspectRecord.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * An offset of 0 means refresh; anything larger means append. With 20 rows shown, the next
     * request asks for 10 rows starting at offset 20.
     */
    private boolean loadRecordDatas(final int offset) {
        VDRecordList recordlistreq = new VDRecordList();
        recordlistreq.setOffset(offset);
        recordlistreq.setPagecount(pageitemcount);
        recordlistreq.setPlatenumber(platenumber);
        recordlistreq.setPlatetype(platetypecode);

        return ServiceHelper.sendRpcMessage(mService, "get_inspect_records", Utils.objToJson(recordlistreq),
            new SmackRPCCallback() {
                @Override
                public void proccessMessage(String response) {
                    VDRecordList recordList = null;
                    // An empty response is treated as a server timeout.
                    if (TextUtils.isEmpty(response)) {
                        Misc.toast(getString(R.string.request_server_timeout));
                    } else {
                        RPCResponse rpcResponse = Utils.jsonToObj(response, RPCResponse.class);
                        if (rpcResponse == null) {
                            Misc.toast("接口返回数据解析失败");
                        } else if (rpcResponse.getResult() < 0) {
                            Misc.toast(rpcResponse.getMessage());
                        } else {
                            recordList = Utils.jsonToObj(rpcResponse.getData(), VDRecordList.class);
                            if (recordList == null) {
                                Misc.toast("数据解析失败");
                            }
                        }
                    }

                    // When nothing could be parsed, the rows already shown are kept unchanged.
                    if (recordList != null) {
                        if (offset < 1) {
                            adapterInspectRecord.setNewData(recordList.getRecords());
                        } else {
                            adapterInspectRecord.addData(recordList.getRecords());
                        }

                        // A page of 10 rows keeps load-more on; a page of 7 means the end was
                        // reached and turns it off.
                        adapterInspectRecord.setEnableLoadMore(recordList.getRecords().size() >= pageitemcount);
                    }

                    // The callback closes whatever the caller opened: the refresh spinner for
                    // offset 0, otherwise the load-more footer and the pull-to-refresh lock.
                    if (offset < 1) {
                        mSwipeLayout.setRefreshing(false);
                    } else {
                        // 关闭上拉刷新的等待提示框
                        if (recordList == null) {
                            adapterInspectRecord.loadMoreFail();
                        } else {
                            adapterInspectRecord.loadMoreComplete();
                        }
                        mSwipeLayout.setEnabled(true);//允许下拉
                    }
                }
            });
    }
}
