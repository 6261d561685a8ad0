/*
 * Shows a paged list of service categories inside the activity's drawer and lets the user pick one
 * to drill into its subcategories. Rows come from the bound service through the
 * "get_service_categories" RPC, ten per page. refreshDatas reloads from offset 0 and loadMoreDatas
 * appends at the current row count; both go through loadRecordDatas, whose callback replaces or
 * appends depending on that offset. Clicking a row stores its name and id and pushes
 * FilterOneFragment into the drawer container with those values as arguments. A REFRESH_SERVICE
 * event on the RxBus, which FilterOneFragment posts on cancel, reloads this list.
 */
package com.qs.qserp.ui.vd;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorlalin.domain.erp.ERPServiceCategoryList;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Constant;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.MsgEvent;
import com.qs.qserp.Utils.RxBus;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.FilterAdapter;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;
import com.qs.qserp.ui.BaseServiceFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class FilterFragment extends BaseServiceFragment {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private FilterAdapter mAdapter;
    private Button btnCancel, btnSumit;
    /**
     * The drawer views are looked up on the hosting activity, not in this fragment's layout, so
     * the activity must provide drawer_layout and drawer_content.
     */
    private DrawerLayout mDrawerLayout;
    private FrameLayout mDrawerContent;

    /**
     * Hold the last clicked row until showNext copies them into the next fragment's arguments.
     */
    private String departmentName;
    private int categoryid;
    /**
     * Sent as pagecount; a reply with fewer rows than this ends paging.
     */
    private int pageitemcount = 10;

    /**
     * Kept so initRxBus registers only once and onDestroy can dispose the subscription.
     */
    Disposable subscribe = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_department_select,container,false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnSumit = (Button) view.findViewById(R.id.btn_confirm);
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawerContent = (FrameLayout) getActivity().findViewById(R.id.drawer_content);
        // initView must come before initRxBus, because an incoming refresh event calls
        // refreshDatas, which needs mAdapter.
        initView();
        initRxBus();
        return view;
    }

    private void initRxBus() {
        // onCreateView runs again when this fragment comes back from the back stack without being
        // destroyed, so this guard keeps a single subscription instead of adding one per view.
        if(subscribe !=null){
            return;
        }subscribe = RxBus.getInstance()
                .register(MsgEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MsgEvent>() {
                    @Override
                    public void accept(MsgEvent msgEvent) throws Exception {
                        // Only events whose request code equals REFRESH_SERVICE reload the list;
                        // every other event is ignored.
                        if(msgEvent.getRequest() == Constant.REFRESH_SERVICE){
                            refreshDatas();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        if(subscribe != null){
            // Disposing stops delivery, so no refresh runs against a destroyed fragment.
            subscribe.dispose();
            subscribe = null;
        }
        super.onDestroy();
    }

    public void initView(){
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FilterAdapter(R.layout.item_layout_filter);
        // Load-more stays off until a first page arrives and proves to be full.
        mAdapter.setEnableLoadMore(false);
        // setEmptyView with a layout id inflates into the bound RecyclerView, so binding comes
        // first.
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
                // The clicked row's name and id are read from the adapter's data list at that
                // position.
                departmentName = mAdapter.getData().get(position).getName();
                categoryid = mAdapter.getData().get(position).getId();
                showNext();
            }
        });
        btnSumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Confirm only pops the top back-stack entry; nothing is selected or posted from
                // this screen.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the drawer and leaves the back stack untouched.
                mDrawerLayout.closeDrawer(mDrawerContent);
            }
        });
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // Only the first service connection loads page one; later reconnections skip it while the
        // inited flag stays set.
        if(inited) return;
        inited = true;
        refreshDatas();
    }

    private void showNext() {
        Fragment nextfragment = new FilterOneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("departmentName", departmentName);
        bundle.putInt("categoryid",categoryid);
        nextfragment.setArguments(bundle);

        FragmentTransaction fragmenTransaction =getActivity().getSupportFragmentManager().beginTransaction();
        // Enter and exit animations, then the pair used when the entry is popped.
        fragmenTransaction.setCustomAnimations(R.anim.right_in,R.anim.left_out,R.anim.left_in,R.anim.right_out);
        // Replaces this fragment inside drawer_content; the back-stack entry lets back navigation
        // or FilterOneFragment's cancel return here.
        fragmenTransaction.replace(R.id.drawer_content,nextfragment);
        fragmenTransaction.addToBackStack(null);
        // Commits even after the activity has saved its state, where commit would throw; such a
        // transaction can be lost on restore.
        fragmenTransaction.commitAllowingStateLoss();
    }

    protected void refreshDatas(){
        // Load-more is switched off so no append runs while the first page is being replaced.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        // A false result means the request was not sent, so the spinner is stopped here rather
        // than in the callback.
        if(!loadRecordDatas(0)){
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }
    protected void loadMoreDatas(){
        // Swipe refresh is blocked while a page is loading so that an offset-0 reload cannot
        // overlap an append. The callback, or a failed send below, enables it again.
        mSwipeLayout.setEnabled(false);
        // The next offset is the number of rows loaded, for example 10 after one full page.
        if(!loadRecordDatas(mAdapter.getData().size())){
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }
    /**
     * Sends one page request and returns whether sending succeeded; the reply arrives later in
     * proccessMessage. An offset below 1 means a full reload, anything else an append.
     */
    private boolean loadRecordDatas(final int offset){
        Map<String, String> map = new HashMap<String, String>(3);
        map.put("companyid", "" + Constant.COMPANY_ID);
        map.put("offset", "" + offset);
        map.put("pagecount", "" + pageitemcount);
        return ServiceHelper.sendRpcMessage(mService, "get_service_categories", map, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String data) {
                ERPServiceCategoryList paginglistResult=null;
                // An empty reply counts as a timeout. Every failure branch leaves paginglistResult
                // null, which the code below treats as a failed load.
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
                            paginglistResult = Utils.jsonToObj(response.getData(), ERPServiceCategoryList.class);
                            if (paginglistResult == null) {
                                Misc.toast("数据解析失败");
                            }
                        }
                    }
                }
                if(paginglistResult!=null){
                    // A reload replaces the rows and drops earlier pages; any other offset
                    // appends.
                    if(offset < 1) {
                        mAdapter.setNewData(paginglistResult.getServiceCategories());
                    } else {
                        mAdapter.addData(paginglistResult.getServiceCategories());
                    }
                    // With pagecount 10, a page of 10 keeps load-more on and a page of 7 turns it
                    // off. A full last page leaves it on, and the next request returns 0 rows and
                    // turns it off.
                    mAdapter.setEnableLoadMore(paginglistResult.getServiceCategories().size() >= pageitemcount);
                }
                // A refresh ends the spinner whether or not parsing succeeded; an append reports
                // fail or complete to the adapter and re-enables the swipe refresh that
                // loadMoreDatas disabled.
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
