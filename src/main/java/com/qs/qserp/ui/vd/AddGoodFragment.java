/*
 * Lists top-level goods categories, requested with pid 0, in a paged list with pull-to-refresh,
 * and lets the user open one to see its subcategories or enter a new main and sub category name.
 * The first load runs when the base fragment reports the service connection, through refreshDatas,
 * and later pages load through loadMoreDatas. Both call loadRecordDatas, whose callback fills the
 * adapter and resets the refresh and load-more states. Tapping a row passes its name and id to
 * AddGoodOneFragment, and a GOODS_ADD event on the RxBus reloads the first page.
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class AddGoodFragment extends BaseServiceFragment {
    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private AdapterGoods mAdapter;
    /**
     * Page size sent as pagecount; a reply holding at least this many rows is taken to mean more
     * pages may follow.
     */
    private int pageitemcount = 10;
    /**
     * Name and id of the tapped row are kept in fields so that showNext can put them into the next
     * fragment's arguments.
     */
    private String departmentName;
    private Dialog dialog;
    private Button btnCancel;
    private Button btnSumit;
    private int pid;

    /**
     * A non-null value means the bus subscription is already active, so initRxBus does not
     * subscribe twice; onDestroy disposes and clears it.
     */
    Disposable subscribe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_goods, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnSumit = (Button) view.findViewById(R.id.btn_confirm);
        // initView uses the views found above, so it must run after the findViewById calls.
        initView();
        initRxBus();
        return view;
    }
    public void initView(){
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new AdapterGoods(R.layout.item_layout_filter);
        // Load-more stays off until a reply brings a full page, at which point loadRecordDatas
        // turns it on.
        mAdapter.setEnableLoadMore(false);
        mAdapter.bindToRecyclerView(mRecyclerView);
        // setEmptyView with a layout id inflates against the bound RecyclerView, so it has to come
        // after bindToRecyclerView.
        mAdapter.setEmptyView(R.layout.empty_have_no_filter);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener(){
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

        //点击事件
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Name and id are read from the adapter's current data at the clicked position, so
                // the id of whichever row is tapped becomes pid on the next screen.
                departmentName = mAdapter.getData().get(position).getName();
                pid = mAdapter.getData().get(position).getId();
                showNext();
            }
        });

        btnSumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeadWindow(v);
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only leaves this screen by popping the back stack; nothing is posted.
                getFragmentManager().popBackStack();
            }
        });

    }
    /**
     * 显示dialog
     *
     * @param view
     */
    private void showHeadWindow(View view) {
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.pop_fragment_add_service, null);
        dialog = new Dialog(getContext(), R.style.common_dialog);
        dialog.setContentView(popView);
        dialog.show();
        EditText edtName = (EditText) popView.findViewById(R.id.edt_name);
        EditText edtNextName = (EditText) popView.findViewById(R.id.edt_nextName);
        TextView txtCancel = (TextView) popView.findViewById(R.id.txt_cancel);
        TextView txtSubmit = (TextView) popView.findViewById(R.id.txt_submit);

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
                // Both names are required; an empty main name ends here with a toast, and the
                // dialog stays open for correction.
                if (!TextUtils.isEmpty(edtName.getText().toString())) {
                    bean.name = edtName.getText().toString();
                }else {
                    Misc.toast("请输入主分类名称");
                    return;
                }
                // Both ids are set to 0 here, whereas AddGoodOneFragment.showNext fills them from
                // rows picked in the lists.
                bean.categoryId = 0;
                if (TextUtils.isEmpty(edtNextName.getText().toString())) {
                    Misc.toast("请输入次分类名称");
                    return;
                }else {
                    bean.categoryName =edtNextName.getText().toString();
                }
                bean.category_sub_id = 0;
                // Every RxBus subscriber to MsgEvent receives this bean, including initRxBus here,
                // which reloads only when the event's request equals GOODS_ADD.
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

    private void initRxBus() {
        if (subscribe != null) {
            return;
        }
        subscribe = RxBus.getInstance().register(MsgEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MsgEvent>() {
                    @Override
                    public void accept(MsgEvent msgEvent) throws Exception {
                        // AddGoodOneFragment's back button posts GOODS_ADD; on it the first page
                        // reloads, and its callback replaces the list.
                        if(msgEvent.getRequest()== Constant.GOODS_ADD){
                            loadRecordDatas(0);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        if (subscribe != null) {
            // Disposing stops callbacks that would touch the adapter after destruction; clearing
            // the field lets initRxBus subscribe again.
            subscribe.dispose();
            subscribe = null;
        }
        super.onDestroy();
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // inited comes from the base fragment and keeps later reconnections from reloading, so
        // only the first connection calls refreshDatas.
        if (inited) {
            return;
        }
        inited = true;
        refreshDatas();
    }



    private void showNext() {
        Fragment fragment = new AddGoodOneFragment();
        Bundle bundle = new Bundle();
        // AddGoodOneFragment reads these two keys from its arguments.
        bundle.putString("departmentName", departmentName);
        bundle.putInt("pid", pid);
        fragment.setArguments(bundle);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The back-stack entry added below is what lets AddGoodOneFragment's back button return
        // here with popBackStack.
        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        transaction.replace(R.id.drawer_content, fragment);
        transaction.addToBackStack(null);
        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // transaction can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    protected void refreshDatas() {
        // Load-more is turned off during a refresh so that no page append runs against the list
        // being replaced.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        // A false return means the request was not sent and the callback will never run, so the
        // spinner has to be stopped here.
        if (!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas() {
        // Pull-to-refresh is off while a further page loads and is re-enabled by the response
        // handler or a failed send, keeping refresh and load-more apart.
        mSwipeLayout.setEnabled(false);
        // The offset is the number of rows loaded so far, e.g. 10 after one full page.
        if (!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }


    /**
     * Sends one get_goods_types request for pagecount rows starting at offset, with pid 0 for
     * top-level types, and returns whether the send succeeded; the reply is handled in the
     * callback.
     */
    private boolean loadRecordDatas(final int offset) {
        Map<String, String> map = new HashMap<>(3);
        map.put("companyid", "" + Constant.COMPANY_ID);
        map.put("offset", offset + "");
        map.put("pid", "0");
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
                    // Offset 0 is a refresh and replaces the list, while any larger offset
                    // appends; for example offset 10 adds rows after the first ten.
                    if (offset < 1) {
                        mAdapter.setNewData(goodsTypeList.getGoodsTypes());
                    } else {
                        mAdapter.addData(goodsTypeList.getGoodsTypes());
                    }
                    // With pageitemcount 10, a reply of 10 rows keeps load-more on, while 7 rows
                    // mark the last page and turn it off.
                    mAdapter.setEnableLoadMore(goodsTypeList.getGoodsTypes().size() >= pageitemcount);
                }
                // This cleanup runs on every reply, failed ones included, so neither the spinner
                // nor the load-more footer stays stuck; for pages it also re-enables
                // pull-to-refresh, which loadMoreDatas disabled.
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
