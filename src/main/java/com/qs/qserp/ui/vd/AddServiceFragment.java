/*
 * Shows a paged list of service main categories fetched by an RPC over the bound service, and lets
 * the user open a category's subcategories or enter a new main and sub category pair. The first
 * load waits for onServiceConnected. refreshDatas and loadMoreDatas both go through
 * loadRecordDatas with a row offset, and its callback fills the adapter and settles the spinner or
 * load-more state. An RxBus subscription reloads the list when a REFRESH_SERVICE event arrives,
 * which AddServiceOneFragment posts when the user goes back. Tapping a row stores its name and id
 * and pushes AddServiceOneFragment into drawer_content.
 */
package com.qs.qserp.ui.vd;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorlalin.domain.erp.ERPServiceCategory;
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

import java.util.HashMap;
import java.util.Map;

public class AddServiceFragment extends BaseServiceFragment {

    private RecyclerView mRecyclerView;
    private FilterAdapter mAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Page size: it is sent as "pagecount" and is also the threshold for turning load-more on
     * after a page arrives.
     */
    private int pageitemcount = 10;
    /**
     * Non-null means the RxBus subscription is live. It is cleared in onDestroy so that a later
     * registration is allowed.
     */
    Disposable subscribe = null;
    private String departmentName;
    private Button btnCancel;
    private Button btnSumit;
    private Dialog dialog;
    private DrawerLayout mDrawerLayout;
    private FrameLayout mDrawerContent;

    /**
     * Set together with departmentName on each row tap and handed to the next fragment as its
     * arguments.
     */
    private int categoryid;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_service, container, false);
        mRecyclerView = v.findViewById(R.id.rv_list);
        mSwipeLayout = v.findViewById(R.id.swipeLayout);
        btnCancel = v.findViewById(R.id.btn_cancel);
        btnSumit = v.findViewById(R.id.btn_confirm);
        // The drawer views come from the host activity, not from this fragment's layout, so the
        // activity layout must contain drawer_layout and drawer_content; the cancel button closes
        // that drawer.
        mDrawerLayout = getActivity().findViewById(R.id.drawer_layout);
        mDrawerContent = getActivity().findViewById(R.id.drawer_content);
        initView();
        initRxBus();
        return v;
    }

    private void initRxBus() {
        // onCreateView can run more than once for the same instance, for example when the fragment
        // comes back from the back stack; the guard keeps it to a single subscription.
        if (subscribe != null) {
            return;
        }
        subscribe = RxBus.getInstance()
                .register(MsgEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(msgEvent -> {
                    // Delivery is on the main thread because refreshDatas touches views; events
                    // with any other request code are ignored.
                    if (msgEvent.getRequest() == Constant.REFRESH_SERVICE) {
                        refreshDatas();
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Disposed in onDestroy rather than onDestroyView, so the subscription lasts as long as
        // the fragment instance, not its view.
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
        super.onDestroy();
    }

    public void initView() {
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FilterAdapter(R.layout.item_layout_filter);
        // Load-more stays off until a page with at least pageitemcount rows has arrived.
        mAdapter.setEnableLoadMore(false);
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The empty view is set after bindToRecyclerView because the adapter inflates that layout
        // against the bound RecyclerView.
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
                // position indexes the adapter data, which loadRecordDatas fills with
                // ERPServiceCategory items.
                departmentName = ((ERPServiceCategory) mAdapter.getData().get(position)).getName();
                categoryid = ((ERPServiceCategory) mAdapter.getData().get(position)).getId();
                showNext();
            }
        });
        btnSumit.setOnClickListener(v -> showHeadWindow(v));
        btnCancel.setOnClickListener(v -> mDrawerLayout.closeDrawer(mDrawerContent));
    }

    /**
     * Opens a centred dialog asking for a main category name and a subcategory name; both are
     * required. On submit it posts an AddNewBean with categoryId and category_sub_id of 0 on RxBus
     * and closes the dialog.
     */
    private void showHeadWindow(View v) {
        View Popupview = LayoutInflater.from(getContext()).inflate(R.layout.pop_fragment_add_service, null);
        dialog = new Dialog(getContext(), R.style.common_dialog);
        dialog.setContentView(Popupview);
        dialog.show();

        EditText edtName = Popupview.findViewById(R.id.edt_name);
        EditText edtNextName = Popupview.findViewById(R.id.edt_nextName);
        TextView txtCancel = Popupview.findViewById(R.id.txt_cancel);
        TextView txtSubmit = Popupview.findViewById(R.id.txt_submit);
        txtCancel.setOnClickListener(v1 -> dialog.dismiss());
        txtSubmit.setOnClickListener(v12 -> {
            if (TextUtils.isEmpty(edtName.getText().toString())) {
                Misc.toast("请输入主分类名称");
                return;
            }
            if (TextUtils.isEmpty(edtNextName.getText().toString())) {
                Misc.toast("请输入次分类名称");
                return;
            }
            AddNewBean bean1 = new AddNewBean();
            bean1.name = edtName.getText().toString();//主类名称
            bean1.categoryId = 0;
            if (!TextUtils.isEmpty(edtNextName.getText().toString())) {
                bean1.categoryName = edtNextName.getText().toString();
            }
            bean1.category_sub_id = 0;
            RxBus.getInstance().post(new MsgEvent(bean1));
            dialog.dismiss();
        });
        // The window is adjusted after show(): the decor padding is zeroed and the gravity is set
        // so the dialog sits in the centre.
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    /**
     * mService is needed by loadRecordDatas, so the first load waits for the connection. The
     * inited flag makes that load happen once per instance, even if the service reconnects.
     */
    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        if (inited) {
            return;
        }
        inited = true;
        refreshDatas();
    }


    /**
     * The keys "departmentName" and "categoryid" are the ones AddServiceOneFragment reads.
     * addToBackStack lets its back button return here, and commitAllowingStateLoss avoids an
     * exception if the activity state is already saved.
     */
    private void showNext() {
        Fragment fragment = new AddServiceOneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("departmentName", departmentName);
        bundle.putInt("categoryid", categoryid);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        beginTransaction.replace(R.id.drawer_content, fragment);
        beginTransaction.addToBackStack(null);
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Load-more is turned off so it cannot fire during a reload. A false return means the request
     * could not be sent, so the spinner stops at once and a toast is shown.
     */
    protected void refreshDatas() {
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        if (!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * Swipe-refresh is disabled while a page loads so it cannot overlap load-more; the callback,
     * or a failed send, turns it back on.
     */
    protected void loadMoreDatas() {
        mSwipeLayout.setEnabled(false);
        // The offset is the number of rows loaded so far. For example, after two full pages 20
        // requests the third.
        if (!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * Returns whether the RPC was sent; the rows arrive later in the callback. offset 0 means a
     * full refresh, and any other value is a load-more request.
     */
    private boolean loadRecordDatas(final int offset) {
        // Sized for the three parameters put below.
        Map<String, String> params = new HashMap<>(3);
        params.put("companyid", "" + Constant.COMPANY_ID);
        params.put("offset", "" + offset);
        params.put("pagecount", "" + pageitemcount);
        return ServiceHelper.sendRpcMessage(mService, "get_service_categories", params, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String msg) {
                RPCResponse ret = null;
                ERPServiceCategoryList companyTasks = null;
                // An empty reply is treated as a timeout. A parsed result of 0 or more counts as
                // success, and a negative result shows the server's message.
                if (TextUtils.isEmpty(msg)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    ret = Utils.jsonToObj(msg, RPCResponse.class);
                    if (ret == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if (ret.getResult() >= 0) {
                        companyTasks = Utils.jsonToObj(ret.getData(), ERPServiceCategoryList.class);
                        if (companyTasks == null) {
                            Misc.toast("数据解析失败");
                        }
                    } else {
                        Misc.toast(ret.getMessage());
                    }
                }

                // The list is changed only when the page parsed. On any failure the rows already
                // shown are kept.
                if (companyTasks != null) {
                    // A refresh replaces the list, while a later page is appended.
                    if (offset < 1) {
                        mAdapter.setNewData(companyTasks.getServiceCategories());
                    } else {
                        mAdapter.addData(companyTasks.getServiceCategories());
                    }

                    // For example, 10 rows keep load-more on and 7 rows turn it off. If a category
                    // list holds exactly 10 rows, one further request returns 0 rows and turns it
                    // off.
                    mAdapter.setEnableLoadMore(companyTasks.getServiceCategories().size() >= pageitemcount);
                }
                // The refresh path only stops the spinner. The load-more path ends the load-more
                // state, marking it failed when nothing parsed, and re-enables swipe-refresh.
                if (offset < 1) {
                    mSwipeLayout.setRefreshing(false);
                } else {
                    if (companyTasks == null) {
                        mAdapter.loadMoreFail();   //加载更多失败
                    } else {
                        mAdapter.loadMoreComplete();  //加载完成
                    }

                    mSwipeLayout.setEnabled(true);
                }
            }
        });
    }
}
