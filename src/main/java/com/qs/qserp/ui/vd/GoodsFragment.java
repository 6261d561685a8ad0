/*
 * Shows a paged list of top-level goods types that can be refreshed by pulling down, fetched by
 * the "get_goods_types" RPC, and lets the user open one of them. The first page loads once when
 * the service connects. It loads again on each swipe, and again whenever a REFRESH_GOOD event
 * arrives on the RxBus. Further pages are appended as the list scrolls. All these paths go through
 * loadRecordDatas, whose offset decides whether the callback replaces or appends rows and which
 * spinner it stops. Tapping a row replaces the drawer content with GoodsOneFragment, which gets
 * that type's name and id.
 */
package com.qs.qserp.ui.vd;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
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
import com.qs.qserp.model.vd.RPCResponse;
import com.qs.qserp.ui.BaseServiceFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class GoodsFragment extends BaseServiceFragment {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private AdapterGoods mAdapter;
    private String departmentName;
    private Button btnSumit, btnCancel;
    /**
     * Id of the tapped type, handed to GoodsOneFragment as "pid" together with departmentName.
     */
    private int pid;
    /**
     * Page size sent as "pagecount"; a page shorter than this turns load-more off.
     */
    private int pageitemcount = 10;
    /**
     * Kept so initRxBus subscribes at most once and onDestroy can dispose it.
     */
    Disposable subscribe = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_department_select, container, false);
        mRecyclerView = view.findViewById(R.id.rv_list);
        mSwipeLayout = view.findViewById(R.id.swipeLayout);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnSumit = view.findViewById(R.id.btn_confirm);
        // initView uses the views found above, so it must run after the lookups.
        initView();
        // initRxBus returns early when a subscription already exists, so recreating the view does
        // not add a second listener.
        initRxBus();
        return view;
    }

    public void initView() {
        //设置圆点的颜色
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        //设置recyclerView样式为垂直
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new AdapterGoods(R.layout.item_layout_filter);
        // Load-more starts off and is switched on only after a full page arrives, so an empty list
        // cannot ask for a later offset.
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
                // Name and id are read from the adapter's current data at the clicked position,
                // before showNext puts them into the child's arguments.
                departmentName = mAdapter.getData().get(position).getName();
                pid=mAdapter.getData().get(position).getId();
                showNext();
            }
        });

        btnSumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

    }

    private void initRxBus() {
        // A second subscription would reload the list twice for each event.
        if (subscribe != null) return;
        subscribe = RxBus.getInstance().register(MsgEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MsgEvent>() {
                    @Override
                    public void accept(MsgEvent msgEvent) throws Exception {
                        // Only REFRESH_GOOD matters here; GoodsOneFragment posts it when its back
                        // button is pressed.
                        if (msgEvent.getRequest() == Constant.REFRESH_GOOD) {
                            // Offset 0 reloads the first page and replaces the whole list.
                            loadRecordDatas(0);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Disposing stops events from reaching a destroyed fragment; clearing the field lets
        // initRxBus register again later.
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
        super.onDestroy();
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // inited from the base fragment limits the automatic first load to the first connection,
        // not later reconnects.
        if (inited) return;
        inited = true;
        refreshDatas();
    }

    private void showNext() {
        Fragment child = new GoodsOneFragment();
        Bundle args = new Bundle();
        args.putString("departmentName", departmentName);
        args.putInt("pid",pid);
        child.setArguments(args);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so going back plays the
        // reverse slide.
        transaction.setCustomAnimations( R.anim.right_in,
                R.anim.left_out,
                R.anim.left_in,
                R.anim.right_out);
        transaction.replace(R.id.drawer_content, child);
        // The back-stack entry is what lets the child's popBackStack return to this list.
        transaction.addToBackStack(null);
        // commitAllowingStateLoss commits even after the activity saved its state instead of
        // throwing, though the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    protected void refreshDatas() {
        // Load-more is off during a refresh; the callback turns it back on if the new first page
        // is full.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        // A false return means the RPC was never sent, so no callback will stop the spinner and it
        // is stopped here.
        if (!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas() {
        // Pull-to-refresh is off while a page is appended, so a refresh cannot replace the list
        // mid-append. The callback, or a failed send, re-enables it.
        mSwipeLayout.setEnabled(false);
        // The next offset is the number of rows already shown: 10 after one full page, 20 after
        // two.
        if (!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * Sends one page request and returns whether the RPC was handed off; the result arrives later
     * in proccessMessage. Offset 0 means refresh (replace the rows, stop the swipe spinner), and
     * any larger offset means an appended page (end the load-more footer, re-enable swipe).
     */
    private boolean loadRecordDatas(final int offset) {
        Map<String, String> params = new HashMap<>(3);
        params.put("companyid", "" + Constant.COMPANY_ID);
        params.put("offset", "" + offset);
        // pid 0 asks for top-level types; GoodsOneFragment sends the chosen parent's id instead.
        params.put("pid", "0");
        params.put("pagecount", "" + pageitemcount);
        return ServiceHelper.sendRpcMessage(mService, "get_goods_types", params, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String result) {
                ERPGoodsTypeList customerlist = null;
                // An empty reply is treated as a timeout; customerlist stays null, so the code
                // below takes the failure path.
                if (TextUtils.isEmpty(result)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    // The reply is an RPCResponse envelope: a non-negative result code means its
                    // data holds ERPGoodsTypeList JSON, and a negative one carries a message to
                    // show.
                    RPCResponse response = Utils.jsonToObj(result, RPCResponse.class);
                    if (response == null)
                        Misc.toast("接口返回数据解析失败");
                    else if (response.getResult() >= 0) {
                        customerlist = Utils.jsonToObj(response.getData(), ERPGoodsTypeList.class);
                        if (customerlist == null) {
                            Misc.toast("数据解析失败");
                        }
                    } else {
                        Misc.toast( response.getMessage());
                    }
                }
                if (customerlist != null) {
                    // Offset 0 replaces the list; any later page is added after the rows already
                    // shown.
                    if (offset < 1)
                        mAdapter.setNewData(customerlist.getGoodsTypes());
                    else
                        mAdapter.addData(customerlist.getGoodsTypes());
                    // Paging continues only after a full page. With pageitemcount 10, a page of 10
                    // rows allows a request at offset 10, and a page of 7 ends paging.
                    mAdapter.setEnableLoadMore(customerlist.getGoodsTypes().size() >= pageitemcount);
                }
                // Runs after success and failure alike, so neither the swipe spinner nor the
                // load-more footer stays stuck.
                if (offset < 1)
                    mSwipeLayout.setRefreshing(false);
                else {
                    // A failed appended page shows the retry footer; a good one just ends the
                    // loading state.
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
