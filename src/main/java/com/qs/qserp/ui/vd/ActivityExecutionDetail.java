/*
 * Shows the service assignments of one vehicle record, titled with its plate number, and lets the
 * user change who is assigned before saving all rows in one call. Rows are fetched page by page
 * with get_service_assigns, starting once the service connects. A child click on a row opens
 * ActivityChooseEngineer for that row, and the menu action opens ActivityMultiSelect for all rows.
 * Both results come back through onActivityResult, which flags current assignees for deletion and
 * appends the new ones to the adapter's data. The bottom bar sends the edited list with
 * update_service_assigns and, on success, posts a refresh event and closes.
 */
package com.qs.qserp.ui.vd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorlalin.domain.vd.VDRecord;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Constant;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.MsgEvent;
import com.qs.qserp.Utils.RxBus;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterExecutionDetail;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.ERPServiceAssign;
import com.qs.qserp.model.vd.ERPServiceAssignList;
import com.qs.qserp.model.vd.ERPServiceAssignUser;
import com.qs.qserp.model.vd.RPCResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityExecutionDetail extends BaseWorkActivity {
    private String platenumber;
    /**
     * Row index most recently returned by ActivityChooseEngineer.
     */
    private int psotion;
    private LinearLayout llButtom;
    /**
     * Record from the "record" extra. Its record id is sent with every page request and passed to
     * both chooser screens, so those paths need it to be present.
     */
    private VDRecord record;
    private int pageitemcount = 10;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    AdapterExecutionDetail mAdapter;
    /**
     * Buffer reused by onSave: it is cleared and refilled from the adapter on each save.
     */
    ArrayList<ERPServiceAssign> dataList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_execution_detail);
        initToolbar();
        platenumber = getIntent().getStringExtra("platenumber");
        record = (VDRecord) getIntent().getSerializableExtra("record");
        setTitle(platenumber);
        llButtom = findViewById(R.id.ll_butttom);
        // The bottom bar is this screen's save control.
        llButtom.setVisibility(View.VISIBLE);
        llButtom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
        mRecyclerView = findViewById(R.id.rv_list);
        mSwipeLayout = findViewById(R.id.swipeLayout);
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AdapterExecutionDetail(R.layout.item_layout_execution);
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setEnabled(false);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.empty_have_no_execution);

        // Any child-view click in a row opens the chooser for that row. The row's position and
        // service id go along, and the position comes back with the result.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent detailIntent = new Intent(ActivityExecutionDetail.this, ActivityChooseEngineer.class);
                detailIntent.putExtra("position", position);
                detailIntent.putExtra("id", mAdapter.getData().get(position).getService().getId());
                detailIntent.putExtra("recordid", record.getRecordid());
                startActivityForResult(detailIntent, Constant.CHOOSE_ENGINEER);
            }
        });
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
    }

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


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_save).setVisible(false);
        menu.findItem(R.id.action_add).setVisible(false);
        // Only the next action stays visible, relabelled for batch selection.
        menu.findItem(R.id.action_next).setVisible(true).setTitle("批量选择");

        return true;
    }


    @Override
    protected void processSaveAndNext(boolean isNext) {
        super.processSaveAndNext(isNext);
        // Opens the batch chooser with the record id; its selection is applied to every row in the
        // Constant.MULTISELECT branch of onActivityResult.
        Intent detailIntent = new Intent(this, ActivityMultiSelect.class);
        detailIntent.putExtra("recordid", record.getRecordid());
        startActivityForResult(detailIntent, Constant.MULTISELECT);

    }


    /**
     * 刷新数据
     */
    protected void refreshDatas() {
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        // Offset 0 reloads from the start. If the send fails, no callback follows, so the spinner
        // is cleared here.
        if (!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas() {
        mSwipeLayout.setEnabled(false);
        // The next offset is the number of rows already held, for example 10 after one full page.
        if (!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * 加载下拉表数据
     */

    private boolean loadRecordDatas(final int offset) {
        Map<String, String> params = new HashMap<>(3);
        // Paging is scoped to this record's id.
        params.put("recordid", record.getRecordid() + "");
        params.put("offset", offset + "");
        params.put("pagecount", pageitemcount + "");

        return ServiceHelper.sendRpcMessage(mService, "get_service_assigns", params, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String message) {
                ERPServiceAssignList data = null;

                if (TextUtils.isEmpty(message)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse response = Utils.jsonToObj(message, RPCResponse.class);
                    if (response == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if (response.getResult() >= 0) {
                        data = Utils.jsonToObj(response.getData(), ERPServiceAssignList.class);
                        if (data == null) {
                            Misc.toast("数据解析失败");
                        }
                    } else {
                        Misc.toast(response.getMessage());
                    }
                }
                // data stays null on a timeout, a reply that fails to parse, a negative result or
                // a payload that fails to parse, and in those cases the list is left as it was.
                if (data != null) {
                    if (offset < 1) {
                        mAdapter.setNewData(data.getServiceAssigns());

                    } else {
                        mAdapter.addData(data.getServiceAssigns());
                    }
                    // Load-more stays on only after a full page: a reply of 10 rows keeps it on,
                    // and 6 rows ends it.
                    mAdapter.setEnableLoadMore(data.getServiceAssigns().size() >= pageitemcount);
                }
                // Every reply closes either the refresh spinner or the load-more footer. The swipe
                // layout is turned back on only after a load-more.
                if (offset < 1) { // refresh
                    mSwipeLayout.setRefreshing(false);
                } else {
                    if (data == null) {
                        mAdapter.loadMoreFail();
                    } else {
                        mAdapter.loadMoreComplete();
                    }
                    mSwipeLayout.setEnabled(true);
                }
            }
        });

    }


    private boolean onSave() {
        // Sends all of the adapter's current data, including entries flagged delete = 1, as one
        // JSON body rather than a parameter map.
        dataList.clear();
        dataList.addAll(mAdapter.getData());
        ERPServiceAssignList erpServiceAssignList = new ERPServiceAssignList();
        erpServiceAssignList.setServiceAssigns(dataList);
        Misc.ProgressDialog(ActivityExecutionDetail.this, getString(R.string.loading));
        // The progress dialog is closed in the callback on every path, and below when the message
        // is not sent at all.
        boolean sent = ServiceHelper.sendRpcMessage(mService, "update_service_assigns", Utils.objToJson(erpServiceAssignList), new SmackRPCCallback() {
            @Override
            public void proccessMessage(String message) {
                if (TextUtils.isEmpty(message)) {
                    Misc.toast("连接服务器超时");
                } else {
                    RPCResponse response = Utils.jsonToObj(message, RPCResponse.class);
                    if (response == null) {
                        Misc.toast(getString(R.string.error_server_data));
                    } else {
                        // The server's message is shown whether or not the call succeeded. Only a
                        // non-negative result posts the refresh event and closes this screen, so
                        // after a failure the edits stay on screen for another try.
                        Misc.toast(response.getMessage());
                        if (response.getResult() >= 0) {
                            RxBus.getInstance().post(new MsgEvent<>(Constant.REFRESH_EXECUTION, Constant.REFRESH_EXECUTION, "add"));
                            finish();
                        }
                    }
                }
                Misc.closePDialog();
            }
        });
        if (!sent) {
            Misc.closePDialog();
            Misc.toast("应用服务通信失败");
        }
        return sent;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The row's current assignees are kept but flagged delete = 1, and the chosen users are
        // appended, so the saved list carries both. For example, a row with 2 assignees and 1 pick
        // then holds 3 entries, 2 of them flagged.
        if (requestCode == Constant.CHOOSE_ENGINEER && resultCode == Activity.RESULT_OK) {
            ArrayList<ERPServiceAssignUser> list = (ArrayList<ERPServiceAssignUser>) data.getSerializableExtra("SALE_LIST");
            psotion = data.getIntExtra("position", 0);
            for (int j = 0; j < mAdapter.getData().get(psotion).getAssignUsers().size(); j++) {
                mAdapter.getData().get(psotion).getAssignUsers().get(j).delete = 1;
            }
            for (int j = 0; j < list.size(); j++) {
                mAdapter.getData().get(psotion).addAssignUser(list.get(j));
            }
            mAdapter.notifyItemChanged(psotion);
        }


        // Batch selection: each row's current assignees are flagged delete = 1 and given that
        // row's service id, then the same returned users are appended to every row.
        if (requestCode == Constant.MULTISELECT && resultCode == Activity.RESULT_OK) {
            ArrayList<ERPServiceAssignUser> list = (ArrayList<ERPServiceAssignUser>) data.getSerializableExtra("SALE_LIST");
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                List<ERPServiceAssignUser> lists = mAdapter.getData().get(i).getAssignUsers();
                for (int j = 0; j < mAdapter.getData().get(i).getAssignUsers().size(); j++) {
                    lists.get(j).delete = 1;
                    lists.get(j).service_id = mAdapter.getData().get(i).getService().getId();
                }
            }
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                for (int j = 0; j < list.size(); j++) {
                    mAdapter.getData().get(i).addAssignUser(list.get(j));
                }
            }
            // Any row may have changed, so the whole list is redrawn rather than a single item.
            mAdapter.notifyDataSetChanged();
        }
    }
}
