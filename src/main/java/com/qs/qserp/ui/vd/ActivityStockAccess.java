/*
 * Shows a paged list of goods from the "get_goods" RPC, sent through mService, with a keyword
 * search bar and a side drawer of filter fragments. Three senders build the request:
 * loadRecordDatas sends the shared goodsFilter as it stands, searchNum first writes the current
 * keyword into it, and filter sends a filter object that arrives over RxBus. Each reply handler
 * decodes the RPCResponse and sets load-more by whether a full page came back. It then ends either
 * the pull-to-refresh spinner (offset 0) or the load-more footer. The first load waits for
 * onServiceConnected, and the RxBus subscription lives from onCreate until onDestroy.
 */
package com.qs.qserp.ui.vd;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorlalin.domain.erp.ERPGoodsFilter;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Constant;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.MsgEvent;
import com.qs.qserp.Utils.RxBus;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterStockAccess;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.ERPGoodsList;
import com.qs.qserp.model.vd.RPCResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityStockAccess extends BaseWorkActivity {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private AdapterStockAccess mAdapter;
    private List<String> dataList;

    private LinearLayout llSearch;
    private LinearLayout llInput;
    private AutoCompleteTextView etPlate;
    private TextView tvPlate;
    private TextView btnCancle;
    private TextView btnChoose;
    private TextView btnChooseOne;
    private TextView iv_search;
    private DrawerLayout mDrawerLayout;
    private FrameLayout mDrawerContent;
    /**
     * Current search keyword, stored uppercased by search(); empty means no keyword. searchNum
     * copies it into goodsFilter, and initView picks the drawer fragment by whether it is empty.
     */
    private String platenumber = "";
    /**
     * Set on the first onServiceConnected, so later reconnections do not start another initial
     * refresh.
     */
    private boolean inited = false;
    /**
     * Page size sent as "pagecount"; a reply with fewer goods than this turns load-more off.
     */
    private int pageitemcount = 10;

    /**
     * Shared request filter: searchNum sets its name, searchNum and loadRecordDatas set its
     * company id, and the cancel button clears its name, so every refresh and page load reuses the
     * last keyword written here.
     */
    ERPGoodsFilter goodsFilter = new ERPGoodsFilter();
    /**
     * RxBus subscription created in initRxBus and disposed in onDestroy.
     */
    Disposable subscribe;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_stock_access);
        initToolbar();
        setTitle("出入库记录");
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        llInput = (LinearLayout) findViewById(R.id.ll_input);
        etPlate = (AutoCompleteTextView) findViewById(R.id.et_plate);
        tvPlate = (TextView) findViewById(R.id.tv_search);
        btnCancle = (TextView) findViewById(R.id.btn_cancle);
        iv_search = (TextView) findViewById(R.id.iv_search);
        btnChoose = (TextView) findViewById(R.id.btn_choose);
        btnChooseOne = (TextView) findViewById(R.id.btn_chooseOne);
        mDrawerContent = (FrameLayout) findViewById(R.id.drawer_content);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Seeds the adapter with ten empty strings, so the list starts with ten rows and the first
        // load-more offset is 10.
        dataList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            String item = new String();
            dataList.add(item);
        }
        mAdapter = new AdapterStockAccess(R.layout.item_layout_stock_access, dataList);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        }, mRecyclerView);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Load-more stays off until a reply returns a full page.
        mAdapter.setEnableLoadMore(false);
        // Pull-to-refresh starts disabled; only a load-more reply (offset above 0) turns it on.
        mSwipeLayout.setEnabled(false);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDatas();
            }
        });
        mAdapter.setEmptyView(R.layout.empty_have_no_goods);

        mRecyclerView.setAdapter(mAdapter);

        // Both choose buttons hide the keyboard and open the drawer with the fragment chosen by
        // initView.
        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initView();
                mDrawerLayout.openDrawer(mDrawerContent);
            }
        });

        btnChooseOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initView();
                mDrawerLayout.openDrawer(mDrawerContent);
            }
        });


        // Swaps the search label for the input row, prefills the current keyword and puts the
        // cursor at its end.
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSearch.setVisibility(View.GONE);
                llInput.setVisibility(View.VISIBLE);
                etPlate.requestFocus();
                etPlate.setText(platenumber);
                showKeyboard(etPlate);
                etPlate.setSelection(etPlate.getText().length());
            }
        });

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // Clears the keyword from the label, the field, the member and goodsFilter, then reloads
        // from offset 0.
        btnCancle.setOnClickListener(new View.OnClickListener() {   //clear all
            @Override
            public void onClick(View v) {
                tvPlate.setText("输入关键字搜索");
                platenumber = "";
                etPlate.setText(platenumber);
                btnCancle.setVisibility(View.GONE);
                goodsFilter.setName("");
                refreshDatas();
            }
        });
        // Any editor action runs the search; returning false lets the default action handling
        // continue.
        etPlate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                search();
                return false;
            }
        });


        initRxBus();

    }


    /**
     * Listens for MsgEvent on the main thread and reacts only to ERPGoodsFilter payloads, which
     * are sent at offset 0 as they arrive. A non-empty name from such a filter is copied into the
     * field and the label, while platenumber and goodsFilter are left as they were.
     */
    private void initRxBus() {
        subscribe = RxBus.getInstance().register(MsgEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MsgEvent>() {
                    @Override
                    public void accept(MsgEvent msgEvent) throws Exception {
                        if (msgEvent.getData() instanceof ERPGoodsFilter) {
                            ERPGoodsFilter goods = (ERPGoodsFilter) msgEvent.getData();
                            filter(0, goods);
                            if(!TextUtils.isEmpty(goods.getName())){
                                etPlate.setText(goods.getName());
                                tvPlate.setText(etPlate.getText().toString());
                            }
                        }
                    }
                });
    }

    /**
     * Disposes the RxBus subscription before the activity is destroyed, so no later event runs its
     * handler against this activity's views.
     */
    @Override
    protected void onDestroy() {
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
        super.onDestroy();
    }

    /**
     * The first load needs mService, so it waits for the connection; the inited flag limits it to
     * one run.
     */
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        if (inited) return;

        inited = true;
        refreshDatas();
    }


    /**
     * Returns to the label view, hides the keyboard, and shows either the uppercased keyword with
     * the cancel button or the hint without it when the keyword is empty. A request goes out only
     * when the keyword changed; for example, typing "ab" over "AB" sends nothing. If the send
     * fails, the previous keyword goes back into platenumber and goodsFilter, because searchNum
     * had already written the new one into the filter.
     */
    private void search() { //search all
        llInput.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);
        etPlate.clearFocus();

        String num = etPlate.getText().toString().toUpperCase();
        if (num.length() > 0) {
            btnCancle.setVisibility(View.VISIBLE);
            tvPlate.setText(num.length() > 0 ? num : "输入关键字搜索");
        } else {
            btnCancle.setVisibility(View.GONE);
            tvPlate.setText("输入关键字搜索");
        }
        hideKeyboard(etPlate);
        if (!num.equals(platenumber)) {
            String previous = platenumber;
            platenumber = num;
            if (!searchNum(0)) {
                platenumber = previous;
                goodsFilter.setName(previous);
                Misc.toast("应用服务通信失败");
            }
        }
    }

    /**
     * Writes platenumber and the company id into goodsFilter, then sends it as JSON with the
     * offset and page size, and returns whether the message was sent. The reply handler leaves
     * records null on an empty reply, an unparsable envelope, a negative result or unparsable
     * data, and shows a toast for each.
     */
    private boolean searchNum(final int offset) {
        Map<String, String> paramsMap = new HashMap<>(3);
        // use the keyword itself, not the label text, which shows a hint when empty
        goodsFilter.setName(platenumber);
        // Integer.parseInt throws NumberFormatException if COMPANY_ID is not a decimal integer.
        goodsFilter.setCompany_id(Integer.parseInt(Constant.COMPANY_ID));
        paramsMap.put("filter", Utils.objToJson(goodsFilter));
        paramsMap.put("offset", "" + offset);
        paramsMap.put("pagecount", "" + pageitemcount);
        return ServiceHelper.sendRpcMessage(mService, "get_goods", paramsMap, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String paramString) {
                ERPGoodsList records = null;
                if (TextUtils.isEmpty(paramString)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse rpcResponse = Utils.jsonToObj(paramString, RPCResponse.class);
                    if (rpcResponse == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else {
                        if (rpcResponse.getResult() >= 0) {
                            records = Utils.jsonToObj(rpcResponse.getData(), ERPGoodsList.class);
                            if (records == null) {
                                Misc.toast("数据解析失败");
                            }
                        } else {
                            Misc.toast(rpcResponse.getMessage());
                        }
                    }
                }
                // A full page means more rows may follow: with pageitemcount 10, a reply of 10
                // goods enables load-more and one of 7 disables it.
                if (records != null) {
                    ///加载更多功能的代码
                    mAdapter.setEnableLoadMore(records.getGoods().size() >= pageitemcount);
                }

                // Offset 0 is a first-page request, so only the refresh spinner is stopped. A
                // later page ends the load-more footer as failed (records null) or complete, and
                // turns pull-to-refresh back on.
                if (offset < 1) {
                    ///下拉刷新的代码
                    mSwipeLayout.setRefreshing(false);

                } else {
                    if (records == null) {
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
     * Sends the given filter as received, without setting its name or company id, and handles the
     * reply the same way as searchNum; initRxBus calls it at offset 0.
     */
    private boolean filter(final int offset, ERPGoodsFilter goods) {
        Map<String, String> paramsMap = new HashMap<>(3);
        paramsMap.put("filter", Utils.objToJson(goods));
        paramsMap.put("offset", "" + offset);
        paramsMap.put("pagecount", "" + pageitemcount);
        return ServiceHelper.sendRpcMessage(mService, "get_goods", paramsMap, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String paramString) {
                ERPGoodsList records = null;
                if (TextUtils.isEmpty(paramString)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse rpcResponse = Utils.jsonToObj(paramString, RPCResponse.class);
                    if (rpcResponse == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else {
                        if (rpcResponse.getResult() >= 0) {
                            records = Utils.jsonToObj(rpcResponse.getData(), ERPGoodsList.class);
                            if (records == null) {
                                Misc.toast("数据解析失败");
                            }
                        } else {
                            Misc.toast(rpcResponse.getMessage());
                        }
                    }
                }
                if (records != null) {
                    ///加载更多功能的代码
                    mAdapter.setEnableLoadMore(records.getGoods().size() >= pageitemcount);
                }

                if (offset < 1) {
                    ///下拉刷新的代码
                    mSwipeLayout.setRefreshing(false);

                } else {
                    if (records == null) {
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
     * Turns load-more off and shows the spinner before requesting the first page. If the send
     * fails, the spinner is stopped here, since the reply handler is the other place that stops
     * it.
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
     * Blocks pull-to-refresh while a page loads; the reply handler turns it back on.
     */
    protected void loadMoreDatas() {
        mSwipeLayout.setEnabled(false);
        // Offset is the adapter's data count, so the next page starts after the rows
        // already counted.
        if (!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            Misc.toast("应用服务通信失败");
        }
    }


    /**
     * Same request and reply handling as searchNum, but it sends goodsFilter with whatever name it
     * already holds and only refreshes its company id.
     */
    private boolean loadRecordDatas(final int offset) {
        Map<String, String> paramsMap = new HashMap<>(3);
        goodsFilter.setCompany_id(Integer.parseInt(Constant.COMPANY_ID));
        paramsMap.put("filter", Utils.objToJson(goodsFilter));
        paramsMap.put("offset", "" + offset);
        paramsMap.put("pagecount", "" + pageitemcount);

        return ServiceHelper.sendRpcMessage(mService, "get_goods", paramsMap, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String paramString) {
                ERPGoodsList records = null;
                if (TextUtils.isEmpty(paramString)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse rpcResponse = Utils.jsonToObj(paramString, RPCResponse.class);
                    if (rpcResponse == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else {
                        if (rpcResponse.getResult() >= 0) {
                            records = Utils.jsonToObj(rpcResponse.getData(), ERPGoodsList.class);
                            if (records == null) {
                                Misc.toast("数据解析失败");
                            }
                        } else {
                            Misc.toast(rpcResponse.getMessage());
                        }
                    }
                }
                if (records != null) {
                    ///加载更多功能的代码
                    mAdapter.setEnableLoadMore(records.getGoods().size() >= pageitemcount);
                }

                if (offset < 1) {
                    ///下拉刷新的代码
                    mSwipeLayout.setRefreshing(false);

                } else {
                    if (records == null) {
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
     * Hides the keyboard, then fills the drawer: GoodsChooseFragment with the keyword under
     * "platenumber" when one is set, otherwise GoodsFilterFragment.
     */
    private void initView() {
        input();

        if (!TextUtils.isEmpty(platenumber)) {
            GoodsChooseFragment platesFragment = new GoodsChooseFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.drawer_content,
                    platesFragment).commit();
            Bundle bundle = new Bundle();
            bundle.putString("platenumber", platenumber);
            platesFragment.setArguments(bundle);
        } else {
            GoodsFilterFragment filterFragment = new GoodsFilterFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.drawer_content,
                    filterFragment).commit();
        }
    }

    /**
     * Hides the soft keyboard through the decor view's window token, which does not depend on
     * which view has focus; getSystemService may return null, hence the check.
     */
    private void input() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
