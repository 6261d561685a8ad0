/*
 * Shows a paged list of work-fee entries for the current record, fetched over an RPC service. Once
 * the service connects, refreshDatas requests offset 0 and replaces the list; scrolling to the end
 * calls loadMoreDatas, which requests the next page starting at the current row count and appends
 * it. Both go through loadRecordDatas, whose callback parses the response, picks replace or append
 * from the offset, and keeps load-more on only while full pages come back. The swipe spinner and
 * the load-more footer are reset in that callback, or right away when the send fails.
 */
package com.qs.qserp.ui.vd;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lorlalin.domain.vd.VDWorkfee;
import com.lorlalin.domain.vd.VDWorkfeeList;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterWorkfee;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;

import java.util.HashMap;
import java.util.Map;

public class ActivityRepairWorkfee extends BaseWorkActivity {
    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private AdapterWorkfee mAdapter;
    /**
     * Sent as the page size; a reply with fewer rows than this is taken as the last page.
     */
    private int pageitemcount = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_workfee);
        initToolbar();
        setTitle("材料使用工时列表");
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AdapterWorkfee(R.layout.item_layout_owrkfee);
        // Load-more stays off until a loaded page turns out to be full, so no append is requested
        // before the first page arrives.
        mAdapter.setEnableLoadMore(false);
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The layout-id form of setEmptyView inflates against the bound RecyclerView, so it must
        // come after bindToRecyclerView.
        mAdapter.setEmptyView(R.layout.empty_have_no_wrokfee);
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
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                VDWorkfee item = mAdapter.getItem(position);
                editStuff(item);
            }
        });
    }

    private void editStuff(VDWorkfee workfee) {
        VDWorkfee con = workfee;
        if(workfee==null){
            con = new VDWorkfee();
            con.setRecord_id(mRecordid);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_save).setVisible(false);
        menu.findItem(R.id.action_next).setIcon(R.drawable.ic_add_white).setVisible(false);
        return true;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // The flag makes the first load happen only once, so a later reconnect does not reset the
        // list the user has already paged through.
        if (inited) return;
        inited = true;
        refreshDatas();
    }

    protected void refreshDatas() {
        // Appending is switched off for the whole refresh, so a load-more cannot add rows to a
        // list that is about to be replaced.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        // A false return means the message was never sent and no callback will come, so the
        // spinner has to be stopped here.
        if (!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas() {
        // Pull-to-refresh is blocked while a page is loading, so a refresh cannot replace the list
        // mid-append; the callback, or a failed send, enables it again.
        mSwipeLayout.setEnabled(false);
        // The number of rows already shown is sent as the offset, so the next page starts after
        // them.
        if (!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    private boolean loadRecordDatas(final int offset) {
        Map<String, String> params = new HashMap<>(3);
        params.put("recordid", "" + mRecordid);
        params.put("offset", "" + offset);
        params.put("pagecount", "" + pageitemcount);
        return ServiceHelper.sendRpcMessage(mService, "get_workfees", params, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String reponsebody) {
                // Stays null on every failure path (empty body, unparsable reply, negative result,
                // unparsable data), which the code below treats as a failed load.
                VDWorkfeeList str = null;
                if (TextUtils.isEmpty(reponsebody)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse respon = Utils.jsonToObj(reponsebody, RPCResponse.class);
                    if (respon == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if (respon.getResult() >= 0) {
                        str = Utils.jsonToObj(respon.getData(), VDWorkfeeList.class);
                        if (str == null) {
                            Misc.toast("数据解析失败");
                        }
                    } else {
                        Misc.toast(respon.getMessage());
                    }
                }

                if (str != null) {
                    // Offset 0 is only ever sent by a refresh, so it replaces the list; any other
                    // offset appends.
                    if (offset < 1) {
                        mAdapter.setNewData(str.getWorkfees());
                    } else {
                        mAdapter.addData(str.getWorkfees());
                    }
                    // With a page size of 10, a reply of 10 rows keeps load-more on, while 7 rows
                    // turns it off. On failure the flag is left unchanged.
                    mAdapter.setEnableLoadMore(str.getWorkfees().size() >= pageitemcount);
                }
                // The spinner or footer is reset even when the load failed, and pull-to-refresh is
                // enabled again after every append attempt.
                if (offset < 1) {
                    mSwipeLayout.setRefreshing(false);
                } else {
                    if (str == null) mAdapter.loadMoreFail(); else mAdapter.loadMoreComplete();
                    mSwipeLayout.setEnabled(true);
                }
            }
        });
    }
}
