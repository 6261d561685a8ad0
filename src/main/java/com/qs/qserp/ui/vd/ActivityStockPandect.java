/*
 * Shows a paged goods stock list and loads pages by sending the "get_goods" RPC with a JSON
 * filter, an offset and a page size of 10. The first load runs once, on the first service
 * connection. Later loads run on pull-to-refresh, on load-more, on a changed name search, on
 * cancelling the search, or when an ERPGoodsFilter arrives over RxBus from the drawer's fragments.
 * The shared goodsFilter carries the company id and search name into most requests, and
 * platenumber holds the last applied search text. Reply callbacks show toasts for errors and set
 * the load-more and refresh state from the page size.
 */
package com.qs.qserp.ui.vd;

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
import androidx.fragment.app.Fragment;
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
import com.qs.qserp.adapter.AdapterStockPnadect;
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

/**
 * Uses initToolbar, showKeyboard, hideKeyboard and mService, which this class uses but does not
 * declare.
 */
public class ActivityStockPandect extends BaseWorkActivity {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Backing list handed to the adapter; its size is the offset for each load-more request.
     */
    private List<String> dataList;
    private AdapterStockPnadect mAdapter;
    private LinearLayout llSearch, llInput;
    private AutoCompleteTextView etPlate;

    private TextView tvPlate;
    private TextView btnCancle;
    private TextView btnChoose, btnChooseOne, iv_search;

    /**
     * Last applied search text, upper-cased by search(); empty means no name search. New input is
     * compared against it, so an unchanged search sends nothing.
     */
    private String platenumber = "";
    /**
     * Makes onServiceConnected run the first load once, even if the service connects again.
     */
    private boolean inited = false;

    private FrameLayout mDrawerContent;
    private DrawerLayout mDrawerLayout;

    /**
     * Sent as pagecount. A reply with at least this many goods keeps load-more on: 10 goods turn
     * it on, 7 turn it off.
     */
    private int pageitemcount = 10;

    /**
     * Shared by searchNum and loadRecordDatas. Both stamp the company id. Only searchNum writes
     * the name, so a searched name stays in later refreshes and load-more pages.
     */
    ERPGoodsFilter goodsFilter = new ERPGoodsFilter();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_stock_pandest);

        initToolbar();
        setTitle("库存总览");

        mRecyclerView = (RecyclerView)findViewById(R.id.rv_list);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        llInput = (LinearLayout) findViewById(R.id.ll_input);
        etPlate = (AutoCompleteTextView) findViewById(R.id.et_plate);
        tvPlate = (TextView) findViewById(R.id.tv_search);
        btnCancle = (TextView) findViewById(R.id.btn_cancle);
        iv_search = (TextView) findViewById(R.id.iv_search);

        btnChoose = (TextView) findViewById(R.id.btn_choose);
        btnChooseOne = findViewById(R.id.btn_chooseOne);

        mDrawerContent = (FrameLayout) findViewById(R.id.drawer_content);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);


        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        // A pull reloads from offset 0 with the current goodsFilter.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDatas();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // placeholder items shown before any data is loaded
        dataList = new ArrayList<String>();
        for(int i=0; i< 10; i++) {
            dataList.add(new String());
        }
        mAdapter = new AdapterStockPnadect(R.layout.item_layout_stock_pandect, dataList);
        // Load-more asks for the page that starts at the adapter's current data count.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        }, mRecyclerView);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Load-more and pull-to-refresh both start off. A full page in a reply turns load-more on,
        // and swipe is turned back on only after a reply to a request with offset above 0.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setEnabled(false);
        mAdapter.setEmptyView(R.layout.empty_have_no_goods);
        mRecyclerView.setAdapter(mAdapter);


        // Hides the keyboard and places the fragment that matches the current search into the
        // drawer before opening it.
        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initView();
                mDrawerLayout.openDrawer(mDrawerContent);

            }
        });

        // Does the same as btnChoose, so both buttons open the same drawer content.
        btnChooseOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                initView();
                mDrawerLayout.openDrawer(mDrawerContent);

            }
        });

        // Swaps the label bar for the input bar and prefills it with the applied search text.
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSearch.setVisibility(View.GONE);
                llInput.setVisibility(View.VISIBLE);
                etPlate.requestFocus();
                etPlate.setText(platenumber);
                showKeyboard(etPlate);
                // The caret is placed after setText, because the text was just replaced.
                etPlate.setSelection(etPlate.getText().length());
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // Clears the label, platenumber, the edit box and the filter name, then reloads page 0
        // with no name search.
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPlate.setText("搜索商品名称");
                platenumber = "";

                etPlate.setText(platenumber);
                btnCancle.setVisibility(View.GONE);
                goodsFilter.setName("");
                refreshDatas();


            }
        });
        // Returning false leaves the editor's default action handling in place after search()
        // runs.
        etPlate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return false;
            }
        });

        initRxBus();

    }

    /**
     * Held so onDestroy can dispose it and stop deliveries to a finished activity.
     */
    Disposable subscribe;

    private void initRxBus() {
        // Observed on the main thread because the handler touches views. Only ERPGoodsFilter
        // payloads are acted on; other MsgEvent data is ignored.
        subscribe = RxBus.getInstance().register(MsgEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MsgEvent>() {
            @Override
            public void accept(MsgEvent msgEvent) throws Exception {
                if (msgEvent.getData() instanceof ERPGoodsFilter) {
                    ERPGoodsFilter goodsFilterChoose = (ERPGoodsFilter) msgEvent.getData();
                    // Sends the chosen filter as it arrives, from offset 0. It is not copied into
                    // goodsFilter, so later refreshes and pages still use goodsFilter.
                    filter(0, goodsFilterChoose);
                    // A non-empty name is mirrored into the edit box and the label; platenumber is
                    // left as it was.
                    if (!TextUtils.isEmpty(goodsFilterChoose.getName())) {
                        etPlate.setText(goodsFilterChoose.getName());
                        tvPlate.setText(etPlate.getText().toString());
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy so no event reaches views during teardown.
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // The first connection starts the load; later reconnects return here.
        if (inited) {
            return;
        }
        inited = true;
        refreshDatas();
    }

    private void search() {
        llInput.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);
        etPlate.clearFocus();
        // Input is upper-cased before use: typing "abc" applies and shows "ABC".
        String input = etPlate.getText().toString().toUpperCase();
        String tag = "搜索商品名称";
        if (input.length() > 0) {
            btnCancle.setVisibility(View.VISIBLE);
            tvPlate.setText(input.length() > 0 ? input : tag);
        } else {
            btnCancle.setVisibility(View.GONE);
            tvPlate.setText("搜索商品名称");
        }

        hideKeyboard(etPlate);

        // Only changed text sends a request. Submitting "ABC" twice updates the bars and sends
        // nothing the second time.
        if (!input.equals(platenumber)) {
            // platenumber is set before the send because searchNum reads it. If the send fails,
            // both it and the filter name go back to the previous text, so later refreshes keep
            // the old query.
            String previous = platenumber;
            platenumber = input;
            if (!searchNum(0)) {
                platenumber = previous;
                goodsFilter.setName(previous);
                Misc.toast("应用服务通信失败");
            }
        }
    }

    /**
     * Writes platenumber and the company id into goodsFilter and sends one get_goods page. It
     * returns whether sendRpcMessage accepted the message; the reply is handled in the callback.
     */
    private boolean searchNum(final int offset) {
        Map<String, String> params = new HashMap<>(3);
        goodsFilter.setName(platenumber);
        // Integer.parseInt throws NumberFormatException if COMPANY_ID is not a decimal integer.
        goodsFilter.setCompany_id(Integer.parseInt(Constant.COMPANY_ID));
        params.put("filter", Utils.objToJson(goodsFilter));
        // Values are sent as strings, so offset 0 goes as "0" and the page size as "10".
        params.put("offset", offset + "");
        params.put("pagecount", pageitemcount + "");


        boolean result = ServiceHelper.sendRpcMessage(mService, "get_goods", params, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String jsonRsp) {
                ERPGoodsList goodsList = null;


                // An empty reply is treated as a server timeout.
                if (TextUtils.isEmpty(jsonRsp)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse rpcRsp = Utils.jsonToObj(jsonRsp, RPCResponse.class);
                    if( rpcRsp == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if( rpcRsp.getResult() >= 0 ) {
                        goodsList  = Utils.jsonToObj(rpcRsp.getData(), ERPGoodsList.class);
                        if( goodsList == null ) {
                            Misc.toast("数据解析失败");
                        }
                    } else {
                        Misc.toast(rpcRsp.getMessage());
                    }

                }

                // If nothing parsed, load-more stays as it was.
                if (goodsList != null)
                    mAdapter.setEnableLoadMore(goodsList.getGoods().size() >= pageitemcount);

                // Offset 0 is a refresh, so only the spinner stops. Any larger offset is a
                // load-more: it is marked failed when no list parsed, complete otherwise, and
                // swipe is turned back on.
                if (offset < 1) {
                    mSwipeLayout.setRefreshing(false);
                } else {
                    if (goodsList == null)
                        mAdapter.loadMoreFail();
                    else
                        mAdapter.loadMoreComplete();
                    mSwipeLayout.setEnabled(true);
                }
            }
        });


        return result;
    }

    /**
     * Sends the given filter unchanged at the given offset. It writes nothing into goodsFilter or
     * platenumber and adds no company id.
     */
    private boolean filter(final int offset, ERPGoodsFilter filter) {
        Map<String, String> params = new HashMap<>(3);
        params.put("filter", Utils.objToJson(filter));
        params.put("offset", offset + "");
        params.put("pagecount", pageitemcount + "");

        // The reply handling matches searchNum's: offset 0 stops the spinner, and other offsets
        // end the load-more and turn swipe back on.
        boolean result = ServiceHelper.sendRpcMessage(mService, "get_goods", params, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String jsonRsp) {
                ERPGoodsList goodsList = null;


                if (TextUtils.isEmpty(jsonRsp)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse rpcRsp = Utils.jsonToObj(jsonRsp, RPCResponse.class);
                    if( rpcRsp == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if( rpcRsp.getResult() >= 0 ) {
                        goodsList  = Utils.jsonToObj(rpcRsp.getData(), ERPGoodsList.class);
                        if( goodsList == null ) {
                            Misc.toast("数据解析失败");
                        }
                    } else {
                        Misc.toast(rpcRsp.getMessage());
                    }

                }

                if (goodsList != null)
                    mAdapter.setEnableLoadMore(goodsList.getGoods().size() >= pageitemcount);

                if (offset < 1) {
                    mSwipeLayout.setRefreshing(false);
                } else {
                    if (goodsList == null)
                        mAdapter.loadMoreFail();
                    else
                        mAdapter.loadMoreComplete();
                    mSwipeLayout.setEnabled(true);
                }
            }
        });


        return result;
    }


    /**
     * Turns off load-more while page 0 is requested and shows the spinner. If the send is
     * rejected, the spinner is stopped here with a toast.
     */
    protected void refreshDatas() {
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        boolean success = loadRecordDatas(0);
        if (!success) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * The offset is the adapter's data count. Swipe stays off while the page is pending so a
     * refresh cannot start, and the callback turns it back on.
     */
    protected void loadMoreDatas() {
        mSwipeLayout.setEnabled(false);
        // With the ten initial placeholders, the first load-more asks for offset 10.
        boolean success = loadRecordDatas(mAdapter.getData().size());
        if (!success) {
            mAdapter.loadMoreFail();
            Misc.toast("应用服务通信失败");
        }
    }


    /**
     * Sends goodsFilter as it stands after stamping the company id. Unlike searchNum it leaves the
     * name as is, so a searched name carries into every page.
     */
    private boolean loadRecordDatas(final int offset) {
        Map<String, String> params = new HashMap<>(3);
        goodsFilter.setCompany_id(Integer.parseInt(Constant.COMPANY_ID));
        params.put("filter", Utils.objToJson(goodsFilter));
        params.put("offset", offset + "");
        params.put("pagecount", pageitemcount + "");

        boolean result = ServiceHelper.sendRpcMessage(mService, "get_goods", params, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String jsonRsp) {
                ERPGoodsList goodsList = null;


                if (TextUtils.isEmpty(jsonRsp)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse rpcRsp = Utils.jsonToObj(jsonRsp, RPCResponse.class);
                    if( rpcRsp == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if( rpcRsp.getResult() >= 0 ) {
                        goodsList  = Utils.jsonToObj(rpcRsp.getData(), ERPGoodsList.class);
                        if( goodsList == null ) {
                            Misc.toast("数据解析失败");
                        }
                    } else {
                        Misc.toast(rpcRsp.getMessage());
                    }

                }

                // A full page of 10 keeps load-more on; a shorter page turns it off.
                if (goodsList != null)
                    mAdapter.setEnableLoadMore(goodsList.getGoods().size() >= pageitemcount);

                // Offset 0 came from refreshDatas; any other offset came from loadMoreDatas and
                // closes that load-more.
                if (offset < 1) {
                    mSwipeLayout.setRefreshing(false);
                } else {
                    if (goodsList == null)
                        mAdapter.loadMoreFail();
                    else
                        mAdapter.loadMoreComplete();
                    mSwipeLayout.setEnabled(true);
                }
            }
        });


        return result;
    }

    /**
     * With an active search, GoodsChooseFragment gets the search text as its "platenumber"
     * argument; otherwise GoodsFilterFragment fills the drawer. commit() is scheduled rather than
     * run at once, so the arguments set after it still reach the fragment before it starts.
     */
    private void initView() {
        input();
        if (!TextUtils.isEmpty(platenumber)) {
            Fragment fragment = new GoodsChooseFragment();
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.drawer_content, fragment).commit();
            Bundle bundle = new Bundle();
            bundle.putString("platenumber", platenumber);
            fragment.setArguments(bundle);
        } else {
            GoodsFilterFragment fragment = new GoodsFilterFragment();
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.drawer_content, fragment).commit();

        }
    }

    /**
     * Hides the soft keyboard with the decor view's window token, which works whichever view has
     * focus.
     */
    private void input() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
