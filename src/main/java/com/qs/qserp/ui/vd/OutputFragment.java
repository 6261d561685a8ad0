/*
 * Lists the depot stock positions of one goods item, fetched in pages from
 * get_goods_record_stocks, and reports the picked depot back through RxBus. The arguments goodId,
 * position and recordid are read in onCreateView and sent with every request. Refresh loads offset
 * 0, and load-more sends the current row count as the offset. Clicking a row stores the depot
 * name, depot id and position id, posts them in a FilterBean, and then replaces the drawer content
 * and clears the back stack.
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
import com.lorlalin.domain.erp.ERPStockDepot;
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

public class OutputFragment extends BaseServiceFragment {

    private TextView btnSumit;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private OutputAdapter mAdapter;
    private int pageitemcount = 10;// 每页记录数
    /**
     * Holds the goodId argument, sent as goods_id on every page request.
     */
    private int sup_id;
    /**
     * A single bean is reused and overwritten on every click, so each posted event carries this
     * same instance.
     */
    FilterBean bean = new FilterBean();
    /**
     * Id of the clicked depot position, posted as the bean's categoryId.
     */
    private int mId;
    private String name;
    /**
     * Passed through unchanged from the arguments into the posted bean; it is not an adapter
     * index.
     */
    private int position;
    private int depotId;
    private int recordid;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_stock, container, false);
        mRecyclerView = view.findViewById(R.id.rv_list);
        mSwipeLayout = view.findViewById(R.id.swipeLayout);
        btnSumit = view.findViewById(R.id.btn_confirm);
        // Bundle.getInt returns 0 for a missing key, so absent arguments turn into id 0 in the
        // request.
        sup_id = getArguments().getInt("goodId");
        position = getArguments().getInt("position");
        recordid = getArguments().getInt("recordid");
        initView();
        return view;
    }
    public void initView() {
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new OutputAdapter(R.layout.item_layout_filter);
        mAdapter.setEnableLoadMore(false);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.empty_have_no_filter);
        // All three values come from the same clicked ERPStockDepot row, read before showNext
        // posts them.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                name = ((ERPStockDepot) mAdapter.getData().get(position)).getDepot().getName();
                depotId = ((ERPStockDepot) mAdapter.getData().get(position)).getDepotPosition().getDepot_id();
                mId = ((ERPStockDepot) mAdapter.getData().get(position)).getDepotPosition().getId();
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
        btnSumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // The inited flag is not declared here, so it comes from the base fragment; it limits the
        // automatic load to the first connection.
        if (inited) {
            return;
        }
        inited = true;
        refreshDatas();
    }
    //刷新数据
    protected void refreshDatas() {
        // Load-more is off during a refresh; the callback turns it back on only if page 0 is full.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        // A false return means nothing was sent, so the spinner is stopped here.
        if (!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }

    }

    //加载更多数据
    protected void loadMoreDatas() {
        // Swipe is disabled while a page loads, so a refresh cannot start mid-page. It is
        // re-enabled in the callback or right after a failed send.
        mSwipeLayout.setEnabled(false);
        if (!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    //加载数据
    private boolean loadRecordDatas(final int offset) {



        // Every value goes to the server as a string. The offset is the number of rows held, as
        // in loadMoreDatas.
        Map<String, String> parameters = new HashMap<>(3);
        parameters.put("goods_id", sup_id + "");
        parameters.put("recordid", recordid + "");
        parameters.put("offset", offset + "");
        parameters.put("pagecount", pageitemcount + "");
        // Same pattern as the activity list: stock stays null on timeout, parse failure or a
        // negative result, each with its own toast.
        return ServiceHelper.sendRpcMessage(mService, "get_goods_record_stocks", parameters, new SmackRPCCallback() {

            @Override
            public void proccessMessage(String s) {
                ERPGoodsStock stock = null;
                if (TextUtils.isEmpty(s)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse rpcResp = (RPCResponse) Utils.jsonToObj(s, RPCResponse.class);
                    if (rpcResp == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if (rpcResp.getResult() >= 0) {
                        stock = (ERPGoodsStock) Utils.jsonToObj(rpcResp.getData(), ERPGoodsStock.class);
                        if (stock == null) {
                            Misc.toast("数据解析失败");
                        }
                    } else {
                        Misc.toast(rpcResp.getMessage());
                    }

                }

                // Offset 0 replaces the rows and larger offsets append. A page of at least
                // pageitemcount rows keeps load-more on; for example, 4 rows turn it off.
                if (stock != null) {

                    if (offset < 1) {
                        mAdapter.setNewData(stock.getStockDepots());
                    } else {
                        mAdapter.addData(stock.getStockDepots());
                    }
                    mAdapter.setEnableLoadMore(stock.getStockDepots().size() >= pageitemcount);
                }

                // Offset 0 ends the refresh spinner. Any other offset settles the load-more state
                // and re-enables swipe, even when stock is null.
                if (offset < 1) {
                    mSwipeLayout.setRefreshing(false);
                } else {
                    if (stock == null) {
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
     * Fills the shared bean from the last click and posts it before the transaction. It then
     * replaces drawer_content with this fragment using slide animations, and popBackStack with
     * null and POP_BACK_STACK_INCLUSIVE pops every back-stack entry.
     */
    private void showNext() {
        bean.name = name;
        bean.categoryId = mId;
        bean.position = position;
        bean.depotId = depotId;

        RxBus.getInstance().post(new MsgEvent<FilterBean>(bean));
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations( R.anim.right_in,R.anim.left_out,R.anim.left_in, R.anim.right_out);
        ft.replace(R.id.drawer_content, this);
        // commitAllowingStateLoss lets the commit run even after the activity state has been
        // saved, at the cost of the change not being kept if that state is later restored.
        ft.commitAllowingStateLoss();
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
