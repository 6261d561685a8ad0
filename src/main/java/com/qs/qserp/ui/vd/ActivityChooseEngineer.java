/*
 * Lets the user pick one or more users from a paged list fetched over the RPC service with role
 * "0", then hands the picks back to the calling screen. The caller's row position, record id and
 * service id arrive as intent extras. The first page loads once the service connects, later pages
 * are appended as the user scrolls, and each tap flips an item's nativeSelected flag. The save
 * view turns the flagged items into ERPServiceAssignUser objects and returns them under
 * "SALE_LIST" with the unchanged position.
 */
package com.qs.qserp.ui.vd;

import android.app.Activity;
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
import com.qs.qserp.R;
import com.qs.qserp.Utils.Constant;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterChooseEngineer;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.ERPServiceAssignUser;
import com.qs.qserp.model.vd.ERPUserRole;
import com.qs.qserp.model.vd.ERPUserRoleList;
import com.qs.qserp.model.vd.RPCResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityChooseEngineer extends BaseWorkActivity {
    private TextView txtSave;
    /**
     * Page size sent as pagecount; a reply with fewer rows than this ends paging, so with 10 a
     * reply of 7 rows turns load-more off.
     */
    private int pageitemcount = 10;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private AdapterChooseEngineer mAdapter;
    /**
     * Service id from the "id" extra, copied into every returned assignment as service_id.
     */
    private int mId;
    /**
     * Row index from the caller, echoed back untouched so the caller knows which of its rows the
     * selection belongs to.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_engineer);
        txtSave = findViewById(R.id.txt_save);

        position = getIntent().getIntExtra("position", 0);
        // Record id that each returned assignment carries as record_id.
        mRecordid = getIntent().getIntExtra("recordid", 0);
        mId = getIntent().getIntExtra("id", 0);

        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is rebuilt from the adapter's flags on each call, so with nothing
                // flagged this stops with a toast and no result is set.
                if (SelectList().size() == 0) {
                    Misc.toast("请选择技师");
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // ActivityExecutionDetail reads this key as an ArrayList<ERPServiceAssignUser> and
                // uses the position extra to pick the row to update.
                bundle.putSerializable("SALE_LIST", SelectList());
                intent.putExtras(bundle);
                intent.putExtra("position", position);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });


        // 设置Toolbar
        initToolbar();
        setTitle("选择技师");

        mRecyclerView = findViewById(R.id.rv_list);
        mSwipeLayout = findViewById(R.id.swipeLayout);
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AdapterChooseEngineer(R.layout.item_layout_engineer);
        // Paging and pull-to-refresh start off; loadRecordDatas turns load-more on after a full
        // page and re-enables the swipe layout only after a load-more finishes.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setEnabled(false);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.empty_have_no_engineer);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Flips the tapped item's selection in place, and the full redraw shows its new
                // state. Flags survive paging because later pages are appended, but a refresh
                // replaces the items.
                if (mAdapter.getData().get(position).nativeSelected) {
                    mAdapter.getData().get(position).nativeSelected = false;
                } else {
                    mAdapter.getData().get(position).nativeSelected = true;
                }
                mAdapter.notifyDataSetChanged();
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
        // The inited guard lets only the first connection trigger a load, and a refresh already
        // running is not started a second time.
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
        // All three menu actions are hidden, because this screen returns its result through the
        // txtSave view instead.
        menu.findItem(R.id.action_save).setVisible(false);
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_next).setIcon(R.drawable.ic_add_white).setVisible(false);
        return true;
    }

    /**
     * 刷新数据
     */
    protected void refreshDatas() {
        // Offset 0 marks a refresh, so the reply replaces the list. If the message cannot be sent,
        // no callback will come, so the spinner is stopped here.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        if (!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas() {
        // Pull-to-refresh is held off while a page loads and is turned back on in the callback.
        mSwipeLayout.setEnabled(false);
        // The offset is the number of rows loaded, so the next page starts after the rows already
        // shown, e.g. 20 after two full pages.
        if (!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * 加载数据
     */

    private boolean loadRecordDatas(final int offset) {
        Map<String, String> params = new HashMap<>(3);
        params.put("companyid", Constant.COMPANY_ID + "");
        // Fixed filter: users with role 0 in the current company.
        params.put("role", "0");
        params.put("offset", offset + "");
        params.put("pagecount", pageitemcount + "");
        return ServiceHelper.sendRpcMessage(mService, "get_users_by_role", params, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String message) {
                ERPUserRoleList data = null;
                // An empty message means a timeout. A reply that fails to parse, a negative result
                // or a data field that fails to parse also leaves data null, each with its own
                // toast.
                if (TextUtils.isEmpty(message)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse response = Utils.jsonToObj(message, RPCResponse.class);
                    if (response == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if (response.getResult() >= 0) {
                        data = Utils.jsonToObj(response.getData(), ERPUserRoleList.class);
                        if (data == null) {
                            Misc.toast("数据解析失败");
                        }
                    } else {
                        Misc.toast(response.getMessage());
                    }
                }
                if (data != null) {
                    // Offset 0 replaces the list and any larger offset appends; for example,
                    // offset 10 adds the second page after the first ten rows.
                    if (offset < 1) {
                        mAdapter.setNewData(data.getUserRoles());
                    } else {
                        mAdapter.addData(data.getUserRoles());
                    }

                    mAdapter.setEnableLoadMore(data.getUserRoles().size() >= pageitemcount);
                }
                // Whatever the outcome, the matching indicator is closed: the refresh spinner for
                // offset 0, otherwise the load-more footer, marked failed or complete.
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


    /**
     * Wraps each selected user with the service id, record id and company id. The company id is
     * parsed from Constant.COMPANY_ID, so a non-numeric value throws NumberFormatException.
     */
    private ArrayList<ERPServiceAssignUser> SelectList() {
        ArrayList<ERPServiceAssignUser> list = new ArrayList<>();
        for (ERPUserRole erpUserRole : mAdapter.getData()) {
            if (erpUserRole.nativeSelected) {
                ERPServiceAssignUser erpServiceAssignUser = new ERPServiceAssignUser();
                erpServiceAssignUser.service_id = mId;
                erpServiceAssignUser.record_id = mRecordid;
                erpServiceAssignUser.company_id = Integer.parseInt(Constant.COMPANY_ID);
                erpServiceAssignUser.userRole = erpUserRole;
                list.add(erpServiceAssignUser);
            }
        }
        return list;
    }


}
