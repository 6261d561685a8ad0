/*
 * Lists the subcategories of the category chosen in FilterFragment and turns a pick into a
 * FilterBean posted on the RxBus. The category name and id arrive as arguments, and the id goes
 * with each "get_service_category_subs" request. Paging follows FilterFragment: loadRecordDatas
 * replaces rows at offset 0 and appends otherwise. Clicking a row or confirm fills the bean with
 * the category and, when a row is selected, the subcategory, posts it and pops the whole back
 * stack. Cancel instead posts a REFRESH_SERVICE event, which makes FilterFragment reload, and pops
 * only this screen.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Constant;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.MsgEvent;
import com.qs.qserp.Utils.RxBus;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.FilterOneAdapter;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.FilterBean;
import com.qs.qserp.model.vd.ERPServiceCategorySub;
import com.qs.qserp.model.vd.ERPServiceCategorySubList;
import com.qs.qserp.model.vd.RPCResponse;
import com.qs.qserp.ui.BaseServiceFragment;

import java.util.HashMap;
import java.util.Map;

public class FilterOneFragment extends BaseServiceFragment {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private FilterOneAdapter mAdapter;
    private TextView txtCancel, txtSubmit;
    /**
     * Page size; a shorter page turns load-more off.
     */
    private int pageitemcount = 10;
    private int categoryId;
    private String departmentName;
    /**
     * Category name from the arguments; showNext copies it into bean.name.
     */
    private String mName;
    private int category_sub_id;
    /**
     * One bean per fragment instance, changed in place by each showNext call, so subcategory
     * fields from an earlier pick remain when a later call finds no selection.
     */
    FilterBean bean = new FilterBean();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_department_select,container,false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        // Button is a TextView subclass, so these casts work with the layout shared with
        // FilterFragment.
        txtSubmit = (TextView) view.findViewById(R.id.btn_confirm);
        txtCancel = (TextView) view.findViewById(R.id.btn_cancel);

        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        // getArguments() is null for a fragment created without arguments, so this screen has to
        // be opened by a caller that sets both keys, as FilterFragment.showNext does.
        mName = getArguments().getString("departmentName");
        // getInt yields 0 when the key is absent.
        categoryId = getArguments().getInt("categoryid");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new FilterOneAdapter(R.layout.item_layout_filter);
        // Load-more stays off until a full first page arrives.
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
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // select marks the row in the adapter and showNext reads it back through
                // getSelected, so a single tap both selects and confirms.
                mAdapter.select(position);

                showNext();
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Carries REFRESH_SERVICE as its request code, which FilterFragment's subscriber
                // answers with a reload; only this fragment is then popped, returning to the
                // category list.
                RxBus.getInstance().post(new MsgEvent<String>(Constant.REFRESH_SERVICE, Constant.REFRESH_SERVICE, "add"));
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm with no tapped row sends only the category; the subcategory fields keep
                // their defaults or an earlier pick.
                showNext();
            }
        });

        return view;
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        if(inited) return;
        // Only the first service connection loads page one; the inited flag skips later ones.
        inited = true;
        refreshDatas();
    }

    private void showNext() {
        // Null when no row has been selected.
        ERPServiceCategorySub item = mAdapter.getSelected();
        bean.name = mName;
        bean.categoryId = categoryId;

        if(item != null){
            bean.categoryName = item.getName();
            bean.category_sub_id = item.getId();
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        RxBus.getInstance().post(new MsgEvent<FilterBean>(bean));
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the activity's back stack,
        // removing this screen and the transactions that led to it.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    protected void refreshDatas(){
        // Load-more is off while the first page is replaced.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        // A false result means the request was not sent, so the spinner is stopped here.
        if(!loadRecordDatas(0)){
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }
    protected void loadMoreDatas(){
        // Blocks refresh during an append. The callback, or a failed send, enables it again.
        mSwipeLayout.setEnabled(false);
        // The number of rows loaded is the next offset, for example 20 after two full pages.
        if(!loadRecordDatas(mAdapter.getData().size())){
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }
    private boolean loadRecordDatas(final int offset){
        Map<String, String> map = new HashMap<String, String>(3);
        // Adds the chosen category id to the same paging parameters FilterFragment sends, scoping
        // the request to that category.
        map.put("categoryid", "" + categoryId);
        map.put("companyid", "" + Constant.COMPANY_ID);
        map.put("offset", "" + offset);
        map.put("pagecount", "" + pageitemcount);
        return ServiceHelper.sendRpcMessage(mService, "get_service_category_subs", map, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String data) {
                ERPServiceCategorySubList paginglistResult=null;
                // An empty reply counts as a timeout; every failure branch leaves paginglistResult
                // null.
                if (TextUtils.isEmpty(data)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse response = Utils.jsonToObj(data, RPCResponse.class);
                    if (response == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else {
                        // A negative result code is a server-side error whose message is shown as
                        // is.
                        if (response.getResult() < 0) {
                            Misc.toast(response.getMessage());
                        } else {
                            paginglistResult = Utils.jsonToObj(response.getData(), ERPServiceCategorySubList.class);
                            if (paginglistResult == null) {
                                Misc.toast("数据解析失败");
                            }
                        }
                    }
                }
                if(paginglistResult!=null){
                    // An offset below 1 replaces the rows; any other offset appends.
                    if(offset < 1) {
                        mAdapter.setNewData(paginglistResult.getServiceCategorySubs());
                    } else {
                        mAdapter.addData(paginglistResult.getServiceCategorySubs());
                    }
                    // With pagecount 10, a reply of 10 rows keeps load-more on and one of 4 ends
                    // paging.
                    mAdapter.setEnableLoadMore(paginglistResult.getServiceCategorySubs().size() >= pageitemcount);
                }
                // A refresh stops the spinner in every case; an append reports fail or complete
                // and re-enables the swipe refresh that loadMoreDatas blocked.
                if(offset < 1) {
                    mSwipeLayout.setRefreshing(false);
                }else{
                    if(paginglistResult == null){
                        mAdapter.loadMoreFail();
                    }else{
                        mAdapter.loadMoreComplete();
                    }
                    mSwipeLayout.setEnabled(true);
                }

            }
        });
    }

}
