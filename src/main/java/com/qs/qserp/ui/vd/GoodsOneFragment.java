/*
 * Second step of the goods-type picker: lists the child types of the parent chosen in
 * GoodsFragment and reports the final choice. It reads the parent's name and id from its
 * arguments. It then loads pages of "get_goods_types" filtered by that id, with the same refresh
 * and load-more handling as the first step. Picking a child, or confirming with no child, fills a
 * FilterBean, posts it on the RxBus and pops the whole back stack. The back button instead goes
 * back one step and asks the first list to reload.
 */
package com.qs.qserp.ui.vd;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorlalin.domain.erp.ERPGoodsTypeList;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Constant;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.MsgEvent;
import com.qs.qserp.Utils.RxBus;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterGoods;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.FilterBean;
import com.qs.qserp.model.vd.RPCResponse;
import com.qs.qserp.ui.BaseServiceFragment;

import java.util.HashMap;
import java.util.Map;

public class GoodsOneFragment extends BaseServiceFragment {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private AdapterGoods mAdapter;
    /**
     * mName is the parent type's name from the arguments; departmentName is the chosen child's
     * name.
     */
    private String mName,departmentName;
     /**
      * pid is the parent id that filters the request; category_sub_id is the chosen child's id, or
      * 0 when none is chosen.
      */
     private  int pid,category_sub_id;
    private Button btnSubmit, btnCancel;
    private int pageitemcount = 10;
    /**
     * One FilterBean per fragment, refilled before each post.
     */
    FilterBean bean = new FilterBean();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_department_select, container, false);
        mRecyclerView = view.findViewById(R.id.rv_list);
        mSwipeLayout = view.findViewById(R.id.swipeLayout);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnSubmit = view.findViewById(R.id.btn_confirm);
        //设置圆点的颜色
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        // Requires arguments holding both keys; without any, getArguments() returns null and this
        // line throws.
        mName= getArguments().getString("departmentName");
        pid=getArguments().getInt("pid");
        btnCancel.setText("返回");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new AdapterGoods(R.layout.item_layout_filter);
        mAdapter.setEnableLoadMore(false);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.empty_have_no_filter);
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

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row's name and id become the subcategory in the posted result.
                departmentName = mAdapter.getData().get(position).getName();
                category_sub_id=mAdapter.getData().get(position).getId();
                showNext();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming without a child sends an empty subcategory name and id 0, which
                // selects the parent type alone.
                departmentName="";
                category_sub_id=0;
                showNext();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                // GoodsFragment is subscribed to REFRESH_GOOD and reloads its first page when this
                // arrives.
                RxBus.getInstance().post(new MsgEvent<>(Constant.REFRESH_GOOD,Constant.REFRESH_GOOD,"add"));
            }
        });
        return view;
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // inited limits the automatic first load to the first service connection.
        if (inited) return;
        inited = true;
        refreshDatas();
    }

    private void showNext() {
        RxBus bus=RxBus.getInstance();

        // The parent's name and id come from the arguments; the child's name and id come from the
        // last tap or confirm.
        bean.name = mName;
        bean.categoryName = departmentName;
        bean.categoryId = pid;
        bean.category_sub_id = category_sub_id;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Subscribers get the selection before the fragments are popped.
        bus.post(new MsgEvent<FilterBean>(bean));
        // Flag 1 is POP_BACK_STACK_INCLUSIVE; with a null name it pops every entry on the
        // activity's back stack, including the one that opened this fragment.
        fm.popBackStack(null, 1);
    }

    protected void refreshDatas() {
        // Load-more stays off until the new first page shows whether more rows exist.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        // False means the RPC was not sent, so no callback will clear the spinner.
        if (!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas() {
        // Swipe is off while a page is appended, so a refresh cannot replace the rows mid-append;
        // the callback or the failure branch turns it back on.
        mSwipeLayout.setEnabled(false);
        if (!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * Same page request as the first step but filtered by pid; for example, pid 5 asks for the
     * children of type 5.
     */
    private boolean loadRecordDatas(final int offset) {
        Map<String, String> params = new HashMap<>(3);
        // The parent id from the arguments is the only parameter that differs from GoodsFragment's
        // request.
        params.put("pid", ""+pid);
        params.put("companyid", "" + Constant.COMPANY_ID);
        params.put("offset", "" + offset);
        params.put("pagecount", "" + pageitemcount);
        return ServiceHelper.sendRpcMessage(mService, "get_goods_types", params, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String result) {
                ERPGoodsTypeList customerlist = null;
                if (TextUtils.isEmpty(result)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse response = Utils.jsonToObj(result, RPCResponse.class);
                    if (response == null)
                        Misc.toast("接口返回数据解析失败");
                    else if (response.getResult() >= 0) {
                        // A non-negative result code means the data field holds the
                        // ERPGoodsTypeList JSON.
                        customerlist = Utils.jsonToObj(response.getData(), ERPGoodsTypeList.class);
                        if (customerlist == null) {
                            Misc.toast("数据解析失败");
                        }
                    } else {
                        Misc.toast( response.getMessage());
                    }
                }
                if (customerlist != null) {
                    if (offset < 1)
                        mAdapter.setNewData(customerlist.getGoodsTypes());
                    else
                        mAdapter.addData(customerlist.getGoodsTypes());
                    // Another page is requested only if this one came back full, that is 10 rows
                    // with pageitemcount 10.
                    mAdapter.setEnableLoadMore(customerlist.getGoodsTypes().size() >= pageitemcount);
                }
                // Runs on every outcome, so the spinner or footer is always ended.
                if (offset < 1)
                    mSwipeLayout.setRefreshing(false);
                else {
                    if (customerlist == null)
                        mAdapter.loadMoreFail();
                    else
                        mAdapter.loadMoreComplete();
                    mSwipeLayout.setEnabled(true);
                }
            }
        });
    }
}
