/*
 * Shows a paged, pull-to-refresh list of users fetched by RPC, lets the user toggle a selection
 * flag on each row, and returns the selected rows in the result intent. The first load starts once
 * the service is connected. Refresh and load-more both go through loadRecordDatas, whose callback
 * replaces the adapter data when the offset is zero and appends it otherwise. The selection flag
 * lives on the row objects themselves, and SelectList reads it from every row the adapter
 * currently holds.
 */
package com.qs.qserp.ui.vd;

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
import com.qs.qserp.adapter.AdapterMultiSelect;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.ERPServiceAssignUser;
import com.qs.qserp.model.vd.ERPUserRole;
import com.qs.qserp.model.vd.ERPUserRoleList;
import com.qs.qserp.model.vd.RPCResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityMultiSelect extends BaseWorkActivity {

    /**
     * Page size sent as pagecount; a reply with at least this many rows is taken to mean another
     * page may exist.
     */
    private int pageitemcount = 10;
    private TextView txtSave;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;

    AdapterMultiSelect mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_engineer);
        txtSave=findViewById(R.id.txt_save);
        initToolbar();
        setTitle("选择技师");
        // Each returned entry is stamped with this id, which is 0 when the caller passes no extra.
        mRecordid=getIntent().getIntExtra("recordid",0);
        mRecyclerView = findViewById(R.id.rv_list);
        mSwipeLayout = findViewById(R.id.swipeLayout);
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AdapterMultiSelect(R.layout.item_layout_engineer);
        // Load-more stays off until a first page arrives and proves to be full.
        mAdapter.setEnableLoadMore(false);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.empty_have_no_engineer);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The flag is flipped on the data object itself and the whole list is redrawn, so
                // the row view can reflect the flag and SelectList later reads it.
                if (mAdapter.getData().get(position).nativeSelected){
                    mAdapter.getData().get(position).nativeSelected=false;
                }else {
                    mAdapter.getData().get(position).nativeSelected=true;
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

        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // With nothing selected the activity stays open, so RESULT_OK is only returned with
               // at least one entry.
               if (SelectList().size()==0){
                   Misc.toast("请选择技师");
                   return;
               }
               Intent intent=new Intent();
               Bundle bundle=new Bundle();
               // The caller reads the selection back under this key as a serializable ArrayList.
               bundle.putSerializable("SALE_LIST",SelectList());
               intent.putExtras(bundle);
               setResult(RESULT_OK,intent);
               finish();
            }
        });
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();

        // Connection can happen more than once; only the first one triggers a load.
        if (inited)
            return;

        inited = true;

        // A refresh already in progress will fill the list, so a second request is skipped.
        if (mSwipeLayout.isRefreshing())
            return;

        refreshDatas();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_save).setVisible(false);
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_next).setIcon(R.drawable.ic_add_white).setVisible(false);
        return true;
    }
    protected void refreshDatas() {
        // Load-more is turned off while the list is being replaced, so no page can be appended in
        // the middle of a refresh.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        // A false return means the message was not sent and no callback will run, so the spinner
        // must be stopped here.
        if (!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }
    protected void loadMoreDatas() {
        // Pull-to-refresh is disabled while a page loads, and the callback re-enables it.
        mSwipeLayout.setEnabled(false);
        // The offset is the number of rows loaded, so the next page starts after the rows
        // already shown.
        if (!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }
    /**
     * Returns only whether the request was sent; the rows arrive later in the callback.
     */
    private boolean loadRecordDatas(final int offset) {
        final Map<String, String> rpcpara = new HashMap<>(3);

        rpcpara.put("companyid",""+ Constant.COMPANY_ID);
        rpcpara.put("role","0");
        rpcpara.put("offset",""+offset);
        rpcpara.put("pagecount", ""+ pageitemcount);

        return ServiceHelper.sendRpcMessage(mService, "get_users_by_role", rpcpara, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String message) {
                ERPUserRoleList userRoleList = null;

                // An empty reply is treated as a server timeout.
                if (TextUtils.isEmpty(message)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse rpcResponse = Utils.jsonToObj(message, RPCResponse.class);

                    if (rpcResponse == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if (rpcResponse.getResult() < 0) {
                        Misc.toast(rpcResponse.getMessage());
                    } else {
                        userRoleList = Utils.jsonToObj(rpcResponse.getData(), ERPUserRoleList.class);

                        if (userRoleList == null) {
                            Misc.toast("数据解析失败");
                        }
                    }
                }

                // userRoleList stays null on every failure path, so the adapter is only touched
                // when parsing succeeded.
                if (userRoleList != null) {
                    // Offset 0 replaces the list; after a first page of 10 rows, the next call
                    // uses offset 10 and appends.
                    if (offset < 1)
                        mAdapter.setNewData(userRoleList.getUserRoles());
                    else
                        mAdapter.addData(userRoleList.getUserRoles());
                    // With pageitemcount 10, a reply of 10 rows keeps load-more on, while 7 rows
                    // switches it off as the last page.
                    mAdapter.setEnableLoadMore(userRoleList.getUserRoles().size() >= pageitemcount);
                }

                // The offset tells which control started the request and must therefore be reset:
                // the spinner for a refresh, the load-more footer and the swipe lock for a page
                // load.
                if (offset < 1) {
                    mSwipeLayout.setRefreshing(false);
                } else {
                    if (userRoleList == null)
                        mAdapter.loadMoreFail();
                    else
                        mAdapter.loadMoreComplete();

                    mSwipeLayout.setEnabled(true);
                }
            }
        });
    }
    /**
     * Builds fresh wrapper objects on each call from the rows flagged as selected, pairing each
     * with the record id and the company id parsed from Constant.COMPANY_ID.
     */
    private ArrayList<ERPServiceAssignUser> SelectList(){
        ArrayList<ERPServiceAssignUser> tList=new ArrayList<>();
        for (ERPUserRole saleOrderHistory : mAdapter.getData()) {
            if (saleOrderHistory.nativeSelected){
                ERPServiceAssignUser temp=new ERPServiceAssignUser();
                temp.record_id=mRecordid;
                temp.company_id=Integer.parseInt(Constant.COMPANY_ID);
                temp.userRole=saleOrderHistory;
                tList.add(temp);
            }
        }
        return tList;
    }
}
