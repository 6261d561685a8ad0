/*
 * Shows a pull-to-refresh, pageable list of inspection records fetched through the
 * "get_inspect_records" RPC, optionally filtered by a plate number typed in a search bar. Refresh,
 * load-more, the first service connection and search all funnel into loadRecordDatas. It sends the
 * offset, the page size and the current plate filter, and its callback ends either the spinner or
 * the load-more state. A refresh always asks for offset 0 and load-more asks for the current
 * adapter size. Only a changed plate causes a new refresh.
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
import com.qs.qserp.adapter.AdapterStorage;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 入库列表
 */
public class ActivityStorage extends BaseWorkActivity{
    private AdapterStorage mAdapter;
    /**
     * Backing list handed to the adapter; onCreate seeds it with ten empty strings, so the list
     * starts with ten rows.
     */
    private List<String> dataList;
    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private LinearLayout llSearch ;
    private LinearLayout llInput ;
    private TextView iv_search ;
    private TextView tvPlate ;
    private AutoCompleteTextView etPlate ;
    private TextView btnCancle;

    /**
     * Page size sent with each request and also the threshold for deciding whether another page
     * may exist.
     */
    private int pageitemcount=10;
    /**
     * Current plate filter, kept upper-cased by search(); empty when no search is active, and sent
     * as is in every request.
     */
    private String platenumber="";
    private int platetypecode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_storage);
        initToolbar();
        setTitle("待入库");
        mRecyclerView=findViewById(R.id.rv_list);
        mSwipeLayout=findViewById(R.id.swipeLayout);
        llSearch=findViewById(R.id.ll_search);
        llInput=findViewById(R.id.ll_input);
        etPlate=findViewById(R.id.et_plate);
        tvPlate=findViewById(R.id.tv_search);
        btnCancle=findViewById(R.id.btn_cancle);
        iv_search=findViewById(R.id.iv_search);
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        dataList=new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            dataList.add(new String());
        }
        mAdapter=new AdapterStorage(R.layout.item_layout_storage,dataList);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        },mRecyclerView);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Load-more stays off until a response has returned a full page.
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
            public void onClick(View v) {
                // Swaps the summary row for the input row and pre-fills the field with the active
                // filter, putting the cursor at its end.
                llSearch.setVisibility(View.GONE);
                llInput.setVisibility(View.VISIBLE);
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
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling resets the filter to empty and always reloads from offset 0, even
                // when the filter was already empty.
                tvPlate.setText("输入车牌号码搜索");
                platenumber="";
                platetypecode=-1;
                etPlate.setText(platenumber);
                btnCancle.setVisibility(View.GONE);
                refreshDatas();
            }
        });
        etPlate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return false;
            }
        });
    }

    private void search(){
        llInput.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);
        etPlate.clearFocus();
        // Upper-casing makes "abc" and "ABC" the same filter: typing "abc" while "ABC" is active
        // fails the comparison below and causes no reload.
        String key=etPlate.getText().toString().toUpperCase();
        if(key.length()>0){
            btnCancle.setVisibility(View.VISIBLE);
        }else{
            btnCancle.setVisibility(View.GONE);
        }
        tvPlate.setText(key.length()>0?key:"输入车牌号码搜索");
        hideKeyboard(etPlate);
        if(!key.equals(platenumber)) {
            platenumber = key;
            refreshDatas();
        }
    }

    @Override
    public void onServiceConnected(){
        super.onServiceConnected();
        // The inited flag lets only the first service connection start a load, and a refresh
        // already in progress is not restarted.
        if(inited) return;
        inited=true;
        if(mSwipeLayout.isRefreshing()) return;
        refreshDatas();
    }

    protected void refreshDatas(){
        // Paging is switched off so a load-more cannot run alongside the offset-0 request; the
        // response turns it back on when a full page arrives.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        // A false return means the RPC was not sent, so no callback will come to stop the spinner
        // and it is stopped here.
        if(!loadRecordDatas(0)){
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas(){
        // Pull-to-refresh is disabled while a page loads so the two requests cannot overlap; the
        // failure branch below and the response callback both turn it back on.
        mSwipeLayout.setEnabled(false);
        // The next page starts at the adapter's data count. With 10 items shown, the
        // request asks for offset 10.
        if(!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * Returns whether the request was handed to the service; the callback runs later with the
     * reply text, and an empty reply is treated as a timeout.
     */
    private boolean loadRecordDatas(final int offset){
        VDRecordList tmp=new VDRecordList();
        tmp.setOffset(offset);
        tmp.setPagecount(pageitemcount);
        tmp.setPlatenumber(platenumber);
        return ServiceHelper.sendRpcMessage(mService, "get_inspect_records", Utils.objToJson(tmp), new SmackRPCCallback() {
            @Override
            public void proccessMessage(String msg) {
                VDRecordList recordList = null;
                if (TextUtils.isEmpty(msg)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse resp = Utils.jsonToObj(msg, RPCResponse.class);
                    if (resp == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else {
                        // A non-negative result code means success; a negative one shows the
                        // server's message and leaves recordList null.
                        if (resp.getResult() >= 0) {
                            recordList = Utils.jsonToObj(resp.getData(), VDRecordList.class);
                            if(recordList==null){
                                Misc.toast("数据解析失败");
                            }
                        } else {
                            Misc.toast(resp.getMessage());
                        }
                    }
                }
                // With a page size of 10, a reply of 10 records enables load-more and a reply of 7
                // disables it; a failed reply leaves the setting unchanged.
                if(recordList!=null)mAdapter.setEnableLoadMore(recordList.getRecords().size()>=pageitemcount);
                // Offset 0 marks the refresh path, which only needs its spinner stopped; a larger
                // offset came from loadMoreDatas, whose footer must be finished or failed and
                // whose swipe must be re-enabled.
                if(offset<1){
                    mSwipeLayout.setRefreshing(false);
                }else{
                    if(recordList==null){
                        mAdapter.loadMoreFail();
                    }else {
                        mAdapter.loadMoreComplete();
                    }
                    mSwipeLayout.setEnabled(true);
                }
            }
        });
    }

}
