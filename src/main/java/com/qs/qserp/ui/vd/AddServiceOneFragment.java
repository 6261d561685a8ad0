/*
 * Second step of the category picker: lists the subcategories of the main category passed in its
 * arguments, using the same offset paging as AddServiceFragment plus a categoryid parameter.
 * Tapping a subcategory posts an AddNewBean holding the main and sub names and ids on RxBus, then
 * pops the back stack. "新增" opens a dialog for a new subcategory under the fixed main category.
 * "返回" pops back and posts REFRESH_SERVICE so the main category list reloads.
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
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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
import com.qs.qserp.adapter.ServiceOneAdapter;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.ERPServiceCategorySub;
import com.qs.qserp.model.vd.ERPServiceCategorySubList;
import com.qs.qserp.model.vd.RPCResponse;
import com.qs.qserp.ui.BaseServiceFragment;

import java.util.HashMap;
import java.util.Map;

public class AddServiceOneFragment extends BaseServiceFragment {
    private RecyclerView mRecyclerView;
    private ServiceOneAdapter mAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    private int pageitemcount = 10;
    /**
     * Holds the name of the tapped subcategory, while mName holds the main category name taken
     * from the arguments.
     */
    private String departmentName;
    private String mName;
    private Button btnCancel;
    private Button btnSubmit;
    private Dialog dialog;
    /**
     * One instance is reused for every selection: showNext overwrites its fields and posts the
     * same object each time.
     */
    AddNewBean bean = new AddNewBean();
    private int categoryId;
    private int category_sub_id;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_service, container, false);
        mRecyclerView = v.findViewById(R.id.rv_list);
        mSwipeLayout = v.findViewById(R.id.swipeLayout);
        btnCancel = v.findViewById(R.id.btn_cancel);
        btnSubmit = v.findViewById(R.id.btn_confirm);
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        // Expects the arguments set by AddServiceFragment.showNext; getInt yields 0 if
        // "categoryid" is absent.
        mName = getArguments().getString("departmentName");
        categoryId = getArguments().getInt("categoryid");

        // The layout is shared with AddServiceFragment, so the two buttons are relabelled here.
        btnSubmit.setText("新增");
        btnCancel.setText("返回");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new ServiceOneAdapter(R.layout.item_layout_filter);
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
                departmentName = ((ERPServiceCategorySub) mAdapter.getData().get(position)).getName();
                category_sub_id = ((ERPServiceCategorySub) mAdapter.getData().get(position)).getId();
                showNext();
            }
        });
        // The REFRESH_SERVICE event is answered by AddServiceFragment's RxBus subscription, which
        // calls its refreshDatas.
        btnCancel.setOnClickListener(v1 -> {
            getFragmentManager().popBackStack();
            RxBus.getInstance().post(new MsgEvent(Constant.REFRESH_SERVICE, Constant.REFRESH_SERVICE, "add"));
        });
        btnSubmit.setOnClickListener(v12 -> {
            showHeadWindow(v12);
        });
        return v;
    }

    /**
     * The main category name is prefilled and locked, so only the subcategory name is required.
     * The posted bean carries the parent's categoryId and a category_sub_id of 0.
     */
    private void showHeadWindow(View v) {
        View Popupview = LayoutInflater.from(getContext()).inflate(R.layout.pop_fragment_add_service_next, null);
        dialog = new Dialog(getContext(), R.style.common_dialog);
        dialog.setContentView(Popupview);
        dialog.show();

        EditText edtName = Popupview.findViewById(R.id.edt_name);
        EditText edtNextName = Popupview.findViewById(R.id.edt_nextName);
        TextView txtCancel = Popupview.findViewById(R.id.txt_cancel);
        TextView txtSubmit = Popupview.findViewById(R.id.txt_submit);
        edtName.setText(mName);
        edtName.setEnabled(false);
        txtCancel.setOnClickListener(v1 -> dialog.dismiss());
        txtSubmit.setOnClickListener(v12 -> {
            if (TextUtils.isEmpty(edtNextName.getText().toString())) {
                Misc.toast("请输入次分类名称");
                return;
            }
            AddNewBean bean1 = new AddNewBean();
            bean1.name = edtName.getText().toString();//主类名称
            bean1.categoryId = categoryId;
            if (!TextUtils.isEmpty(edtNextName.getText().toString())) {
                bean1.categoryName = edtNextName.getText().toString();
            }
            bean1.category_sub_id = 0;
            RxBus.getInstance().post(new MsgEvent(bean1));
            dialog.dismiss();
        });
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

    }

    /**
     * The first load waits for the service connection and runs once per instance, as in
     * AddServiceFragment.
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
     * Publishes the chosen main and sub category pair. It then commits a replace of drawer_content
     * with this fragment, pops one entry, and pops every entry on the activity's back stack.
     */
    private void showNext() {
        bean.name = mName;
        bean.categoryName = departmentName;
        bean.categoryId = categoryId;
        bean.category_sub_id = category_sub_id;
        RxBus.getInstance().post(new MsgEvent(bean));
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        beginTransaction.replace(R.id.drawer_content, this);
        beginTransaction.commitAllowingStateLoss();
        getFragmentManager().popBackStack();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Same refresh flow as the main list: load-more is off while reloading, and a send that fails
     * at once stops the spinner.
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
     * Swipe-refresh is disabled during the page load; the callback, or a failed send, re-enables
     * it.
     */
    protected void loadMoreDatas() {
        mSwipeLayout.setEnabled(false);
        // The offset is the number of rows loaded so far, the same paging as the main-category list.
        if (!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * Same as the main list's loader, except that "categoryid" limits the rows to one main
     * category's subcategories.
     */
    private boolean loadRecordDatas(final int offset) {
        Map<String, String> params = new HashMap<>(3);
        params.put("categoryid", "" + categoryId);
        params.put("companyid", "" + Constant.COMPANY_ID);
        params.put("offset", "" + offset);
        params.put("pagecount", "" + pageitemcount);
        return ServiceHelper.sendRpcMessage(mService, "get_service_category_subs", params, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String msg) {
                RPCResponse ret = null;
                ERPServiceCategorySubList companyTasks = null;
                if (TextUtils.isEmpty(msg)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    ret = Utils.jsonToObj(msg, RPCResponse.class);
                    if (ret == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if (ret.getResult() >= 0) {
                        companyTasks = Utils.jsonToObj(ret.getData(), ERPServiceCategorySubList.class);
                        if (companyTasks == null) {
                            Misc.toast("数据解析失败");
                        }
                    } else {
                        Misc.toast(ret.getMessage());
                    }
                }

                // A refresh replaces the rows and later pages are appended. Load-more stays on
                // only while full pages of pageitemcount rows arrive.
                if (companyTasks != null) {
                    if (offset < 1) {
                        mAdapter.setNewData(companyTasks.getServiceCategorySubs());
                    } else {
                        mAdapter.addData(companyTasks.getServiceCategorySubs());
                    }

                    mAdapter.setEnableLoadMore(companyTasks.getServiceCategorySubs().size() >= pageitemcount);
                }
                // The refresh path stops the spinner. The load-more path finishes or fails the
                // load-more state and re-enables swipe-refresh.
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
