/*
 * Lists rows inside a work activity whose toolbar item opens RescueHistoryActivity.
 * Pull-to-refresh and load-more are tied to a paged RPC that requests users by role. The first
 * load starts when the service connects. It is guarded by inited and skipped if a refresh is
 * already spinning. refreshDatas and loadMoreDatas both call loadRecordDatas with an offset. The
 * callback uses offset 0 to tell a refresh from an append when it resets the spinner or the
 * load-more state. The adapter starts with ten empty strings, and the callback uses only the
 * reply's page size.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Constant;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterRescue;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.ERPUserRoleList;
import com.qs.qserp.model.vd.RPCResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RescueInspectActivity extends BaseWorkActivity {

    /**
     * Page size sent as pagecount; a returned page this large keeps load-more on.
     */
    private int pageitemcount = 10;
    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private AdapterRescue mAdapter;
    private List<String> dataList ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_rescue);
        mSwipeLayout = ((SwipeRefreshLayout) this.findViewById(R.id.swipeLayout));
        mRecyclerView = ((RecyclerView) this.findViewById(R.id.rv_list));
        initToolbar();
        setTitle("救援管理");
        mRecyclerView = ((RecyclerView) this.findViewById(R.id.rv_list));
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(layoutManager);
        dataList = new ArrayList<>();
        // Ten empty strings give the adapter ten rows at start, so the empty view is not shown.
        for (int i= 0; i<10;i++){
            dataList.add(new String());
        }
        mAdapter = new AdapterRescue(R.layout.item_layout_inpsect_rescue,dataList);
        mAdapter.setEnableLoadMore(false);
        // Swipe starts disabled and is only enabled again by a load-more callback.
        mSwipeLayout.setEnabled(false);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.empty_have_no_rescue);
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

    /**
     * Relies on the menu inflated by the superclass having these three ids, since findItem returns
     * null for a missing one. Save and add are hidden, and action_next is reused as the visible
     * item that opens the history screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.findItem(R.id.action_save).setVisible(false);
        menu.findItem(R.id.action_add).setVisible(false);

        MenuItem menuItem = menu.findItem(R.id.action_next).setVisible(true).setTitle("历史");
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(RescueInspectActivity.this,RescueHistoryActivity.class);
                startActivity(intent);
                // Returning false does not consume the click, so normal menu handling for the item
                // also runs.
                return false;
            }
        });

        return true;
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();

        if(inited)
            return;

        inited = true;

        // A running refresh blocks a second one here, but inited is already set, so later
        // connections will not retry.
        if(mSwipeLayout.isRefreshing())
            return;

        refreshDatas();
    }
    /**
     * Sends offset 0 with the spinner on; a failed send means no callback, so the spinner is
     * stopped here.
     */
    protected void refreshDatas() {
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        if(!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas() {
        mSwipeLayout.setEnabled(false);

        // The offset is the number of data rows the adapter holds.
        if(!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * Asks for users of Constant.COMPANY_ID with role "0", with offset and page size as strings.
     */
    private boolean loadRecordDatas(final int offset) {
        Map<String, Object> parametersMap = new HashMap<String, Object>(3);
        parametersMap.put("companyid", ""+ Constant.COMPANY_ID);
        parametersMap.put("role", "0");
        parametersMap.put("offset", ""+offset);
        parametersMap.put("pagecount", ""+pageitemcount);
        return ServiceHelper.sendRpcMessage(mService, "get_users_by_role", parametersMap, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String message) {
                ERPUserRoleList userRoleList = null;

                // An empty reply is a timeout. Every failure leaves userRoleList null for the
                // state handling below.
                if(TextUtils.isEmpty(message)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse rpcResponse = Utils.jsonToObj(message, RPCResponse.class);
                    if(rpcResponse == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if(rpcResponse.getResult() >= 0) {
                        // 成功
                        userRoleList = Utils.jsonToObj(rpcResponse.getData(), ERPUserRoleList.class);
                        if(userRoleList == null)
                            Misc.toast("数据解析失败");
                    } else {
                        Misc.toast(rpcResponse.getMessage());
                    }
                }

                if(userRoleList != null) {
                    // e.g. 10 rows returned keeps load-more on; 4 rows turns it off.
                    mAdapter.setEnableLoadMore((userRoleList.getUserRoles().size() >= pageitemcount));
                }

                // Offset 0 means a refresh, so only the spinner stops. A later page settles
                // load-more and enables the swipe layout again.
                if (offset < 1)
                    mSwipeLayout.setRefreshing(false);
                else {
                    if (userRoleList == null)
                        mAdapter.loadMoreFail();
                    else
                        mAdapter.loadMoreComplete();

                    mSwipeLayout.setEnabled(true);
                }
            }
        });
    }
}
