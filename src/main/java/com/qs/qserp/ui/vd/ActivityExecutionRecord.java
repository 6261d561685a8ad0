/*
 * Shows the service assignments of the record passed in the intent as a paged list, loaded through
 * an RPC call on the bound service. A pull-to-refresh reloads from offset 0, and scrolling to the
 * end appends the page that starts at the current row count. Both go through loadRecordDatas,
 * whose callback either replaces or appends the rows and then clears the busy state of whichever
 * mode started it. A REFRESH_EXECUTION bus event also triggers a reload. The menu's next action
 * opens the detail screen.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorlalin.domain.erp.ERPServiceAssignList;
import com.lorlalin.domain.vd.VDRecord;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Constant;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.MsgEvent;
import com.qs.qserp.Utils.RxBus;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterExecutionRecord;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class ActivityExecutionRecord extends BaseWorkActivity {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private  AdapterExecutionRecord mAdapter;

    private VDRecord record;
    /**
     * Read from the intent with default 0. Values of 1000 or more block the next action.
     */
    private int status;

    //RxBus
    Disposable subscribe;

    /**
     * Sent as pagecount. A page shorter than this turns load-more off: with 10, a reply of 7 rows
     * means 7 < 10, so no further pages are requested.
     */
    private int pageitemcount=10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_execution_detail);

        initToolbar();
        setTitle("施工单");

        initRxBus();

        // Later steps read recordid and platenumber from this object.
        record=(VDRecord) getIntent().getSerializableExtra("record");
        status=getIntent().getIntExtra("status",0);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        //refresh
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AdapterExecutionRecord(R.layout.item_layout_execution);

        // 打开或关闭加载更多。
        mAdapter.setEnableLoadMore(false);
        // The adapter is bound before setEmptyView because the layout-id form of setEmptyView
        // inflates the view against the bound RecyclerView.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.empty_have_no_execution);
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

    private void initRxBus() {
        // Events are observed on the main thread because refreshDatas changes views. The
        // Disposable is kept so that onDestroy can end the subscription.
        subscribe = RxBus.getInstance().register(MsgEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MsgEvent>() {
                    @Override
                    public void accept(MsgEvent msgEvent) throws Exception {

                        //更新
                        if(msgEvent.getRequest()== Constant.REFRESH_EXECUTION){
                            refreshDatas();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Disposing here stops later bus events from reaching the views of a destroyed activity.
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        // With this guard, only the first call to onServiceConnected starts the initial load.
        if(inited){
            return;
        }
        inited=true;

        //初始化数据
        refreshDatas();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.findItem(R.id.action_save).setVisible(false);
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_next).setVisible(true).setTitle("派工");

        return true;
    }

    @Override
    protected void processSaveAndNext(boolean isNext) {
        super.processSaveAndNext(isNext);

        // A status of 1000 or more stops dispatch with a toast.
        if(status>=1000){
            Misc.toast("已提交结账,请勿修改");
            return;
        }

        // Opening the detail screen needs at least one loaded assignment.
        if(mAdapter.getData().size()==0){
            Misc.toast("当前暂无派工信息");
            return;
        }

        Intent intent=new Intent(this,ActivityExecutionDetail.class);
        intent.putExtra("record",record);
        intent.putExtra("platenumber",record.getPlatenumber());
        startActivity(intent);
    }

    protected void refreshDatas() {
        // Load-more is switched off during a refresh so that no page can be appended while the
        // list is being replaced. The callback turns it back on.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        // On a false return no callback result is handled, so the spinner is stopped here.
        if (!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas() {
        //相互排斥，即下拉更新或上来加载
        mSwipeLayout.setEnabled(false);

        // The next page starts at the number of rows already loaded, so offset 0 is reserved
        // for a full refresh.
        if(!loadRecordDatas(mAdapter.getData().size())){
            // Mirrors the callback's failure path: the footer is marked failed and the swipe
            // layout is enabled again.
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }


    private boolean loadRecordDatas(final int offset) {

        // All three values are sent as strings. With 20 rows already shown, offset is "20" and
        // pagecount is "10".
        Map params=new HashMap(3);
        params.put("recordid", ""+record.getRecordid());
        params.put("offset", ""+offset);
        params.put("pagecount", ""+pageitemcount);

        return ServiceHelper.sendRpcMessage(mService,"get_service_assigns" , params, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String response) {
                // data stays null, and a toast explains why, in four cases: an empty response, an
                // envelope that fails to parse, a negative result, or a payload that fails to
                // parse.
                ERPServiceAssignList data=null;
                if (TextUtils.isEmpty(response)) {
                    data=null;
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse rpcResponse= Utils.jsonToObj(response,RPCResponse.class);

                    if(rpcResponse==null){
                        data=null;
                        Misc.toast("接口返回数据解析失败");
                    }
                    else if(rpcResponse.getResult()>=0){
                        data= Utils.jsonToObj(rpcResponse.getData(), ERPServiceAssignList.class);
                        if(data==null){
                            Misc.toast("数据解析失败");
                        }
                    }
                    else{
                        Misc.toast(rpcResponse.getMessage());
                        data=null;
                    }

                }

                if (data != null) {

                    //执行记录
                    if (offset < 1) {
                        mAdapter.setNewData(data.getServiceAssigns());
                    } else {
                        mAdapter.addData(data.getServiceAssigns());
                    }

                    // Re-enables load-more only when a full page came back. This runs after a
                    // refresh as well, undoing the switch-off in refreshDatas.
                    mAdapter.setEnableLoadMore(data.getServiceAssigns().size()>=pageitemcount);


                }

                // Cleanup depends on the mode, even on failure. A refresh only stops the spinner.
                // A load-more reports complete or failed and re-enables the swipe layout that
                // loadMoreDatas disabled.
                if(offset<1){
                    mSwipeLayout.setRefreshing(false);
                }else {
                    if(data!=null){
                        mAdapter.loadMoreComplete();
                    }else {
                        mAdapter.loadMoreFail();
                    }

                    //允许刷新
                    mSwipeLayout.setEnabled(true);
                }

            }
        });
    }


}
