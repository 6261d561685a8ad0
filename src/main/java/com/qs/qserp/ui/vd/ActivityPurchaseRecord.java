/*
 * Shows a paged list of records fetched with the get_inspect_records RPC, optionally filtered by a
 * plate number typed into a search bar. Pull-to-refresh, a changed filter and the first service
 * connection load from offset 0. Scrolling to the end loads from the current item count, and the
 * shared loadRecordDatas callback tells the two cases apart by that offset. The search bar swaps
 * between a summary row and an input row. A popup lets the user pick one of three status labels
 * for the storage text.
 */
package com.qs.qserp.ui.vd;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lorlalin.domain.vd.VDRecordList;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterPurchaseRecord;
import com.qs.qserp.adapter.SimpleAdapter;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.ItemBean;
import com.qs.qserp.model.vd.RPCResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityPurchaseRecord extends BaseWorkActivity {

    private TextView btnCancle;
    private TextView iv_search;
    private TextView tvPlate;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private AdapterPurchaseRecord mAdapter;
    private AutoCompleteTextView etPlate;
    private LinearLayout llSearch;
    private LinearLayout llInput;
    private List<String> dataList;
    /**
     * Page size sent with each request; a reply holding fewer records than this turns load-more
     * off.
     */
    private int pageitemcount = 10;
    private SimpleAdapter popAdapter;
    private PopupWindow popupWindow;
    private List<ItemBean> statusTypeList;
    private TextView txt_storage;

    /**
     * Current plate filter, upper-cased by search(), where empty means no filter. New input is
     * compared against it, so an unchanged search does not reload.
     */
    private String platenumber = "";
    private int platetypecode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_purchase_record);
        initToolbar();
        setTitle("采购记录");
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        llInput = (LinearLayout) findViewById(R.id.ll_input);
        etPlate = (AutoCompleteTextView) findViewById(R.id.et_plate);
        tvPlate = (TextView) findViewById(R.id.tv_search);
        btnCancle = (TextView) findViewById(R.id.btn_cancle);
        iv_search = (TextView) findViewById(R.id.iv_search);
        txt_storage = (TextView) findViewById(R.id.txt_storage);
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //设置Adapter
        dataList = new ArrayList<>();
        // The list starts with ten empty strings, so the adapter's data size, which loadMoreDatas
        // uses as its offset, is 10.
        for (int i = 0; i < 10; i++)
            dataList.add(new String());
        mAdapter = new AdapterPurchaseRecord(R.layout.item_layout_purchase_record, dataList);

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        }, mRecyclerView);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Load-more stays off until a reply returns a full page.
        mAdapter.setEnableLoadMore(false);
        mRecyclerView.setAdapter(mAdapter);
        //单击
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDatas();
            }
        });

        // Opens the input row prefilled with the current filter, with the cursor placed at its
        // end.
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
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the filter resets the summary text and reloads the unfiltered list at
                // once.
                tvPlate.setText("搜索车辆");
                platenumber = "";
                platetypecode = -1;
                etPlate.setText(platenumber);
                btnCancle.setVisibility(View.GONE);
                refreshDatas();
            }
        });
        etPlate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs the search; returning false lets the default action
                // handling continue.
                search();
                return false;
            }
        });
        txt_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the three status entries on every click, while the popup and its
                // adapter are created only on the first click. The popup is shown only if it is
                // not already visible.
                initPopDataStatus();
                if (popupWindow == null) {
                    initPopWinStatus();
                }
                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(txt_storage);
                }
            }
        });
    }

    /**
     * Collapses the input row back to the summary row and shows the upper-cased text with a cancel
     * button, or the placeholder with no button when the text is empty. It reloads only when the
     * text differs from the current filter, so typing "abc" while the filter is "ABC" closes the
     * bar without a request.
     */
    private void search() {
        llInput.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);
        etPlate.clearFocus();
        String s = etPlate.getText().toString().toUpperCase();
        if (s.length() > 0) {
            btnCancle.setVisibility(View.VISIBLE);
            tvPlate.setText(s.length() > 0 ? s : "搜索车辆");
        } else {
            btnCancle.setVisibility(View.GONE);
            tvPlate.setText("搜索车辆");
        }
        hideKeyboard(etPlate);
        if (!s.equals(platenumber)) {
            platenumber = s;
            refreshDatas();
        }
    }

    /**
     * inited comes from the base class. Only the first connection triggers a load, and not while a
     * refresh is already running.
     */
    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        //只初始化一次
        if (inited) return;
        inited = true;
        //如果已经在刷新状态直接返回防止重复调用
        if (mSwipeLayout.isRefreshing()) return;
        refreshDatas();
    }

    /**
     * Load-more is switched off while the first page reloads so the two requests do not overlap.
     * If the send fails, the spinner is stopped here and a toast shown.
     */
    protected void refreshDatas() {
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        boolean result = loadRecordDatas(0);
        if (!result) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * Pull-to-refresh is disabled for the same reason. The offset is the number of items already
     * in the adapter, so with 20 items the request starts at offset 20.
     */
    protected void loadMoreDatas() {
        mSwipeLayout.setEnabled(false);
        boolean result = loadRecordDatas(mAdapter.getData().size());
        if (!result) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * Returns whether the RPC was handed to the service, with the reply handled later in the
     * callback. The request carries the offset, the page size and the plate filter.
     */
    private boolean loadRecordDatas(final int offset) {
        VDRecordList recordList = new VDRecordList();
        recordList.setOffset(offset);
        recordList.setPagecount(pageitemcount);
        recordList.setPlatenumber(platenumber);
        boolean result = ServiceHelper.sendRpcMessage(mService, "get_inspect_records", Utils.objToJson(recordList), new SmackRPCCallback() {
            @Override
            public void proccessMessage(String message) {
                VDRecordList recordList = null;
                if (TextUtils.isEmpty(message)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse response = Utils.jsonToObj(message, RPCResponse.class);
                    if (response == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if (response.getResult() >= 0) {
                        recordList = Utils.jsonToObj(response.getData(), VDRecordList.class);
                        if (recordList == null)
                            Misc.toast("数据解析失败");
                    } else {
                        Misc.toast(response.getMessage());
                    }
                }

                // A null recordList covers a timeout, an unparsed reply and an error result; in
                // those cases load-more is left as it was.
                if (recordList != null) {
                    //判断是否可以继续加载更多
                    mAdapter.setEnableLoadMore(recordList.getRecords().size() >= pageitemcount);
                }
                // Offset 0 marks a refresh, so only the spinner is stopped. Any other offset ends
                // the load-more footer as failed or complete and re-enables pull-to-refresh.
                if (offset < 1) {
                    mSwipeLayout.setRefreshing(false);
                } else {
                    if (recordList == null) {
                        mAdapter.loadMoreFail();
                    } else {
                        mAdapter.loadMoreComplete();
                    }
                    mSwipeLayout.setEnabled(true);
                }
            }
        });
        return result;
    }


    //初始化库存状态弹出框
    private void initPopWinStatus() {
        // Builds the popup over the current statusTypeList, so initPopDataStatus must run before
        // it.
        View root = View.inflate(this, R.layout.pop_recycler_view, null);
        //创建弹出框
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击空白处消失
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // The background drawable together with outside-touchable lets taps outside the popup
        // dismiss it. Focusable lets the popup take input focus.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        //点击外部时关闭
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        popAdapter = new SimpleAdapter(R.layout.pop_item_simple, statusTypeList, getResources());
        recyclerView.setAdapter(popAdapter);
        popAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Marks the chosen row, closes the popup and copies the item's name into the
                // storage label.
                popAdapter.select(position);
                popupWindow.dismiss();
                txt_storage.setText(((ItemBean) popAdapter.getData().get(position)).itemName);
            }
        });
    }

    private void initPopDataStatus() {
        // Builds a fresh list on each call, with the first entry created with true and the other
        // two with false.
        statusTypeList = new ArrayList<>();
        Collections.addAll(statusTypeList,
                new ItemBean(true, "待入库"),
                new ItemBean(false, "已入库"),
                new ItemBean(false, "已撤单")
        );
    }
}
