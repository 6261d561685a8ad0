/*
 * Shows a paged list of stock depot rows fetched over an RPC call. When a row is tapped, it posts
 * the chosen depot's name and ids on the RxBus and runs a transaction on the drawer content
 * container. Each request carries the ids read from the fragment arguments in onCreateView, so
 * those arguments must be set before the view is created. The first page loads once the service
 * connects. Pull-to-refresh and load-more both go through loadRecordDatas with an offset, and its
 * callback replaces the list for offset 0 or appends the page otherwise. Each of the two disables
 * the other while it runs, so they never overlap.
 */
package com.qs.qserp.ui.vd;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorlalin.domain.erp.ERPGoodsStock;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.MsgEvent;
import com.qs.qserp.Utils.RxBus;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.OutputAdapter;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.FilterBean;
import com.qs.qserp.model.vd.RPCResponse;
import com.qs.qserp.ui.BaseServiceFragment;

import java.util.HashMap;
import java.util.Map;

public class QuitExpectFragment extends BaseServiceFragment {
    /**
     * Sent as pagecount. A returned page with at least this many rows is taken to mean more may
     * follow, so load-more stays on.
     */
    private int pageitemcount = 10;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private OutputAdapter mAdapter;
    private TextView btnSumit;
    /**
     * One bean is reused for every selection, so each post on the bus carries the same object with
     * its fields overwritten.
     */
    FilterBean bean = new FilterBean();
    private String name;
    /**
     * name, depotId and mId hold the last tapped row; sup_id and recordid are request parameters
     * taken from the arguments.
     */
    private int depotId, mId, sup_id, recordid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_choose_stock, container, false);
        this.mRecyclerView = (RecyclerView) v.findViewById(R.id.rv_list);
        this.mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeLayout);
        btnSumit = (TextView) v.findViewById(R.id.btn_confirm);
        // getArguments() must be non-null here, so the fragment needs a Bundle; a missing key
        // reads as 0.
        sup_id = this.getArguments().getInt("snp_id");
        recordid = this.getArguments().getInt("recordid");
        initView();
        return v;
    }

    public void initView() {
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());

        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new OutputAdapter(R.layout.item_layout_filter);
        mAdapter.setEnableLoadMore(false);
        // setEmptyView with a layout id inflates into the bound RecyclerView, so the adapter is
        // bound first.
        mAdapter.bindToRecyclerView(mRecyclerView);

        mAdapter.setEmptyView(R.layout.empty_have_no_filter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The name comes from getDepot() while both ids come from getDepotPosition(); mId
                // is later stored as the bean's categoryId.
                name = mAdapter.getData().get(position).getDepot().getName();
                depotId = mAdapter.getData().get(position).getDepotPosition().getDepot_id();
                mId = mAdapter.getData().get(position).getDepotPosition().getId();
                showNext();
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

        // inited keeps a reconnect of the service from reloading the first page again.
        if(inited)
            return;

        inited = true;
        refreshDatas();
    }

    protected void refreshDatas() {
        // Load-more is switched off so a page append cannot start while the list is being
        // replaced.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);

        // A false return means the RPC was not sent and no callback will run, so the spinner is
        // stopped here instead.
        if(!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas() {
        // Pull-to-refresh is blocked while a page loads, so a refresh cannot run at the same time.
        // The callback, or a failed send below, turns it back on.
        mSwipeLayout.setEnabled(false);

        // The offset is the row count already held, e.g. 20 after two full pages, so the next
        // request starts at row 20.
        if(!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    private boolean loadRecordDatas(final int offset) {
        Map<String, Object> parametersMap = new HashMap<String, Object>(3);
        parametersMap.put("snp_goods_id", ""+sup_id);
        parametersMap.put("record_id", ""+recordid);
        parametersMap.put("offset", ""+offset);
        parametersMap.put("pagecount", ""+pageitemcount);
        return ServiceHelper.sendRpcMessage(mService, "get_goods_receive_stocks", parametersMap, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String message) {
                ERPGoodsStock stock = null;

                // An empty message is treated as a timeout. Every failure path leaves stock null,
                // which later picks loadMoreFail.
                if(TextUtils.isEmpty(message)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse rpcResponse = Utils.jsonToObj(message, RPCResponse.class);
                    if(rpcResponse == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if(rpcResponse.getResult() >= 0) {
                        // 成功
                        stock = Utils.jsonToObj(rpcResponse.getData(), ERPGoodsStock.class);
                        if(stock == null)
                            Misc.toast("数据解析失败");
                    } else {
                        Misc.toast(rpcResponse.getMessage());
                    }
                }

                if(stock != null) {
                    if (offset < 1)
                        mAdapter.setNewData(stock.getStockDepots());
                    else
                        mAdapter.addData(stock.getStockDepots());

                    // With pageitemcount 10, a page of 10 rows keeps load-more on and a page of 7
                    // turns it off.
                    mAdapter.setEnableLoadMore((stock.getStockDepots().size() >= pageitemcount));
                }

                // The callback undoes what its caller set: the refresh spinner for offset 0, or
                // the load-more state and the disabled swipe layout otherwise.
                if (offset < 1)
                    mSwipeLayout.setRefreshing(false);
                else {
                    if (stock == null)
                        mAdapter.loadMoreFail();
                    else
                        mAdapter.loadMoreComplete();

                    mSwipeLayout.setEnabled(true);
                }
            }
        });
    }
    /**
     * Copies the last tapped row into the shared bean and posts it before any fragment transaction
     * runs.
     */
    private void showNext() {
        bean.name = name;
        bean.categoryId = mId;
        bean.depotId = depotId;
        RxBus.getInstance().post(new MsgEvent<FilterBean>(bean));

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Set the pre-defined transition
        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        transaction.replace(R.id.drawer_content, this);

        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved.
        transaction.commitAllowingStateLoss();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

}
