/*
 * Lists the subcategories of the category chosen in AddGoodFragment, whose name and id arrive as
 * the departmentName and pid arguments, with the same paging and pull-to-refresh. Here
 * loadRecordDatas sends the parent id as pid. Tapping a row fills the shared bean with both names
 * and ids, posts it on the RxBus, shows GoodsFilterFragment and pops the back stack. The back
 * button returns to AddGoodFragment and posts GOODS_ADD so that screen reloads, and the dialog
 * posts a new subcategory under the fixed main name as an AddNewBean.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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

import java.util.HashMap;
import java.util.Map;

public class AddGoodOneFragment extends BaseServiceFragment {
    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private Button btnCancel;
    private Button btnSubmit;
    private AdapterGoods mAdapter;
    private int pageitemcount = 10;
    /**
     * Parent category name from the arguments; the dialog shows it read-only, and showNext copies
     * it into the bean.
     */
    private String mName;
    /**
     * Parent category id from the arguments; it is sent as pid to list the children and also used
     * as categoryId.
     */
    private int pid;
    private String departmentName;
    private Dialog dialog;
    /**
     * Id of the tapped row, copied by showNext into bean.category_sub_id.
     */
    private int category_sub_id;
    /**
     * Filled by showNext and posted on the bus; it is a separate object from the local bean the
     * dialog creates.
     */
    AddNewBean bean = new AddNewBean();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_goods, container,
                false);
        mRecyclerView = view.findViewById(R.id.rv_list);
        mSwipeLayout = view.findViewById(R.id.swipeLayout);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnSubmit = view.findViewById(R.id.btn_confirm);
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        // Arguments must have been set before this fragment is shown, as AddGoodFragment.showNext
        // does.
        mName = getArguments().getString("departmentName");
        pid = getArguments().getInt("pid");
        // The layout is shared with AddGoodFragment, so the cancel button is relabelled here to
        // act as a back button.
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
            public void onRefresh() {
                refreshDatas();
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                departmentName = mAdapter.getData().get(position).getName();
                category_sub_id = mAdapter.getData().get(position).getId();
                showNext();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping returns to AddGoodFragment, and the GOODS_ADD event posted next makes
                // its RxBus subscriber reload the first page.
                getFragmentManager().popBackStack();
                RxBus.getInstance().post(new MsgEvent<String>(Constant.GOODS_ADD, Constant.GOODS_ADD, "add"));
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeadWindow(v);
            }
        });
        return view;
    }

    /**
     * 显示dialog
     *
     * @param view
     */
    private void showHeadWindow(View view) {
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.pop_fragment_add_service_next, null);
        dialog = new Dialog(getContext(), R.style.common_dialog);
        dialog.setContentView(popView);
        dialog.show();
        EditText edtName = (EditText) popView.findViewById(R.id.edt_name);
        EditText edtNextName = (EditText) popView.findViewById(R.id.edt_nextName);
        TextView txtCancel = (TextView) popView.findViewById(R.id.txt_cancel);
        TextView txtSubmit = (TextView) popView.findViewById(R.id.txt_submit);

        // The main name is fixed to the parent's name and cannot be edited, so only the
        // subcategory name is typed.
        edtName.setText(mName);
        edtName.setEnabled(false);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNewBean bean = new AddNewBean();
                if (!TextUtils.isEmpty(edtNextName.getText().toString())) {
                    bean.name = edtName.getText().toString();
                }else {
                    Misc.toast("请输入次分类名称");
                    return;
                }
                // The new subcategory is placed under the current parent through pid, while its
                // own id stays 0.
                bean.categoryId = pid;
                if (TextUtils.isEmpty(edtNextName.getText().toString())) {
                    Misc.toast("请输入次分类名称");
                }else {
                    bean.categoryName =edtNextName.getText().toString();
                }
                bean.category_sub_id = 0;
                RxBus.getInstance().post(new MsgEvent<AddNewBean>(bean));
                dialog.dismiss();

            }
        });

        //设置dialog居中显示
        Window window = dialog.getWindow();
        //去除padding
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // inited from the base fragment limits loading to the first service connection.
        if (inited) {
            return;
        }
        inited = true;
        refreshDatas();
    }

    //切 入下一界面需要传参
    private void showNext() {
        // Parent and child names and ids travel together in the shared bean to subscribers of
        // MsgEvent on the RxBus.
        bean.name = mName;
        bean.categoryName = departmentName;
        bean.categoryId = pid;
        bean.category_sub_id = category_sub_id;
        // Unlike AddGoodFragment.showNext, this transaction adds no back-stack entry.
        Fragment fragment = new GoodsFilterFragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.left_in, R.anim.right_out, R.anim.right_in, R.anim.left_out);
        transaction.replace(R.id.drawer_content, fragment);
        transaction.commitAllowingStateLoss();
        RxBus.getInstance().post(new MsgEvent<AddNewBean>(bean));
        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, and with a null name it pops every
        // entry on the back stack.
        fm.popBackStack(null, 1);
    }

    protected void refreshDatas() {
        // Load-more is off during a refresh so that no page append runs against the list being
        // replaced.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        // On a failed send the callback never runs, so the spinner is stopped here.
        if (!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas() {
        // Pull-to-refresh stays off until this page's response, or a failed send, re-enables it.
        mSwipeLayout.setEnabled(false);
        if (!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }


    /**
     * Same request as in AddGoodFragment, except that pid is the parent id, so only that parent's
     * children are listed.
     */
    private boolean loadRecordDatas(final int offset) {
        Map<String, String> map = new HashMap<>(3);
        map.put("pid", pid + "");
        map.put("companyid", "" + Constant.COMPANY_ID);
        map.put("offset", offset + "");
        map.put("pagecount", pageitemcount + "");
        return ServiceHelper.sendRpcMessage(mService, "get_goods_types", map, new SmackRPCCallback() {

            @Override
            public void proccessMessage(String string) {
                ERPGoodsTypeList goodsTypeList = null;
                // An empty reply string is treated as a timeout.
                if (TextUtils.isEmpty(string)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse rspObj = Utils.jsonToObj(string, RPCResponse.class);
                    if (rspObj == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if (rspObj.getResult() >= 0) {
                        goodsTypeList = Utils.jsonToObj(rspObj.getData(), ERPGoodsTypeList.class);
                        if (goodsTypeList == null) {
                            Misc.toast("数据解析失败");
                        }
                    } else {
                        Misc.toast(rspObj.getMessage());
                    }
                }
                if (goodsTypeList != null) {
                    // Offset 0 replaces the list, while a larger offset such as 10 appends after
                    // the rows already shown.
                    if (offset < 1) {
                        mAdapter.setNewData(goodsTypeList.getGoodsTypes());
                    } else {
                        mAdapter.addData(goodsTypeList.getGoodsTypes());
                    }
                    // A full page of 10 keeps load-more on, and a shorter page marks the end.
                    mAdapter.setEnableLoadMore(goodsTypeList.getGoodsTypes().size() >= pageitemcount);
                }
                // Runs on every reply so the spinner or footer is always reset, and re-enables
                // pull-to-refresh after a page load.
                if (offset < 1) {
                    mSwipeLayout.setRefreshing(false);
                } else {
                    if (goodsTypeList == null) {
                        mAdapter.loadMoreFail();
                    } else {
                        mAdapter.loadMoreComplete();
                    }
                    mSwipeLayout.setEnabled(true);
                }
            }
        });
    }
}
