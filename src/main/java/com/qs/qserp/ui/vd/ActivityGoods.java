/*
 * Shows a paged list of goods fetched with the "get_goods" RPC, lets the user set a quantity (and
 * on one dialog a price) per row, and returns the chosen goods as ERPGoodsSnp objects. The first
 * load waits for onServiceConnected. Each load goes through refreshDatas or loadMoreDatas into
 * loadRecordDatas, whose callback copies counts from mSelectedList onto the incoming rows so
 * quantities survive refresh and paging. Row buttons, the two edit dialogs, RxBus events and the
 * detail screen all change counts and then call updateSelectGoods, which keeps mSelectedList and
 * the "已选商品" label in step. The filter comes from the search bar or from the drawer's
 * GoodsChooseFragment, and the save menu item builds the result from mSelectedList.
 */
package com.qs.qserp.ui.vd;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.qs.qserp.adapter.AdapterAddGod;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.ERPGoods;
import com.qs.qserp.model.vd.ERPGoodsList;
import com.qs.qserp.model.vd.ERPGoodsSnp;
import com.qs.qserp.model.vd.RPCResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityGoods extends BaseWorkActivity {
    private RelativeLayout rlMore;
    private RecyclerView mRecyclerView;
    private AdapterAddGod mAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    private LinearLayout llSearch;
    private AutoCompleteTextView etPlate;

    /**
     * Last search text applied to the list; search() compares the typed text against it and
     * reloads only when they differ. Setting it to null on reset makes the next search reload even
     * with empty text, since "".equals(null) is false.
     */
    private String platenumber = "";

    private TextView tvPlate;
    private TextView tvService;
    private TextView btnCancle;
    private TextView iv_search;
    private TextView btnChoose;
    private TextView btnChooseOne;
    private LinearLayout llInput;
    private DrawerLayout mDrawerLayout;
    private FrameLayout mDrawerContent;
    /**
     * RxBus subscription made in initRxBus and disposed in onDestroy.
     */
    Disposable subscribe;
    /**
     * Goods whose count was last set to 1 or more, kept apart from the adapter so choices survive
     * reloads and pages. Matching uses indexOf, so it depends on ERPGoods.equals. It is the source
     * of the saved result and of the detail screen's list.
     */
    ArrayList<ERPGoods> mSelectedList = new ArrayList<>();
    /**
     * Guards onServiceConnected so the first load runs only once for this activity.
     */
    private boolean inited = false;
    /**
     * Page size sent as "pagecount"; a reply with fewer rows than this turns load-more off.
     */
    private int pageitemcount = 10;
    // Rows that came from the server pages, the offset of the next page.
    private int loadedCount = 0;
    /**
     * Row position from the caller, handed back unchanged with the result. The item-click and
     * dialog parameters of the same name shadow it.
     */
    private int position;

    /**
     * Filter serialized into the "filter" parameter; its name and company id are overwritten on
     * every request, while its other fields come from the drawer event or a reset.
     */
    ERPGoodsFilter goodsFilter = new ERPGoodsFilter();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service);
        initToolbar();
        setTitle("添加商品");
        position = getIntent().getIntExtra("position", 0);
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
        rlMore = (RelativeLayout) findViewById(R.id.rl_more);
        tvService = (TextView) findViewById(R.id.tv_service);
        tvService.setText("已选商品：");
        // Empties the "SP_Good_List" preferences each time this screen is created; commit() writes
        // synchronously.
        SharedPreferences addGoodSP = getSharedPreferences("SP_Good_List", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = addGoodSP.edit();
        editor.clear();
        editor.commit();
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AdapterAddGod(R.layout.item_layout_add_goods);
        // Load-more stays off until the first reply shows a full page.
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

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                final ERPGoods erpGoods = mAdapter.getData().get(position);
                int num = erpGoods.getCount();
                switch (view.getId()) {
                    case R.id.txt_add:
                        erpGoods.setCount(++num);
                        mAdapter.notifyItemChanged(position);
                        updateSelectGoods(erpGoods);
                        break;
                    case R.id.txt_minus:
                        // Stops the minus button at zero, so this path never makes a count
                        // negative.
                        if (mAdapter.getData().get(position).getCount() == 0) {
                            return;
                        }
                        erpGoods.setCount(--num);
                        mAdapter.notifyItemChanged(position);
                        updateSelectGoods(erpGoods);
                        break;
                    // The edit icon opens the price-and-quantity dialog, and tapping the number
                    // opens the quantity-only dialog.
                    case R.id.img_edit:
                        showPopWindow(position);
                        break;
                    case R.id.txt_number:
                        popWindow(position);
                        break;
                    // Same effect as txt_add.
                    case R.id.txt_addGod:
                        erpGoods.setCount(++num);
                        mAdapter.notifyItemChanged(position);
                        updateSelectGoods(erpGoods);
                        break;
                }
            }
        });
        // Both choose buttons build a fresh GoodsChooseFragment in the drawer before opening it,
        // so the fragment always gets the current search text.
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

        // Swaps the collapsed bar for the input, prefilled with the last applied text and the
        // cursor placed at its end.
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
                // The label reads "重置" after a drawer filter was applied. Reset makes a new
                // filter, so any type fields set by the drawer are dropped, clears the text and
                // reloads; otherwise the button runs a normal search.
                if (!iv_search.getText().equals("搜索")) {
                    goodsFilter = new ERPGoodsFilter();
                    platenumber = null;
                    tvPlate.setText("");
                    etPlate.setText("");
                    refreshDatas();
                    iv_search.setText("搜索");
                } else {
                    search();
                }
            }
        });
        // Clears the search text and reloads. loadRecordDatas reads the name from tvPlate anyway,
        // so clearing tvPlate is what actually drops the name filter.
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                platenumber = "";
                etPlate.setText(platenumber);
                tvPlate.setText(platenumber);
                btnCancle.setVisibility(View.GONE);
                goodsFilter.setName("");
                refreshDatas();
            }
        });
        // Any editor action runs the search; returning false lets the default action handling go
        // on.
        etPlate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                search();
                return false;
            }

        });
        initRxBus();
        // Opens the detail screen with the current selection; its answer is handled under
        // GOOD_DETAIL in onActivityResult.
        rlMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentPrent = new Intent(ActivityGoods.this, ActivityGoodsDetail.class);
                intentPrent.putExtra("position", position);
                intentPrent.putExtra("SALE_LIST", mSelectedList);
                startActivityForResult(intentPrent, Constant.GOOD_DETAIL);
            }
        });
    }

    /**
     * A count below 1 removes the goods; otherwise the object is added, or it replaces the equal
     * entry. For example, pressing minus on a row with count 1 gives 0, removes it, and the label
     * drops by one. A null argument only refreshes the label, which onActivityResult relies on.
     */
    private void updateSelectGoods(ERPGoods erpGoods) {
        if (erpGoods != null) {
            if (erpGoods.getCount() < 1) {
                mSelectedList.remove(erpGoods);
            } else {
                int index = mSelectedList.indexOf(erpGoods);
                if (index < 0) {
                    mSelectedList.add(erpGoods);
                } else {
                    mSelectedList.set(index, erpGoods);
                }
            }
        }
        tvService.setText("已选商品： × " + mSelectedList.size());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The add item starts AddGoodsActivity. onActivityResult does not handle ADD_GOODS; the
        // new goods reach this screen through the RxBus handler, as a reload request or an
        // ERPGoods payload.
        menu.findItem(R.id.action_add).setIcon(R.drawable.ic_add_white).setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent addGood = new Intent(ActivityGoods.this, AddGoodsActivity.class);
                startActivityForResult(addGood, Constant.ADD_GOODS);
                return true;
            }
        });
        // Save returns the selection built by SelectList together with the caller's position, then
        // closes.
        menu.findItem(R.id.action_save).setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("SALE_LIST", SelectList());
                intent.putExtras(bundle);
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }
        });
        return true;
    }

    private void initRxBus() {
        // Events are handled on the main thread. The three checks are independent, so one event
        // can match more than one branch.
        subscribe = RxBus.getInstance().register(MsgEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MsgEvent>() {
                    @Override
                    public void accept(MsgEvent msgEvent) throws Exception {
                        if (msgEvent.getData() instanceof ERPGoodsFilter) {
                            goodsFilter = (ERPGoodsFilter) msgEvent.getData();
                            // tvPlate must be set before refreshDatas because loadRecordDatas
                            // takes the filter name from tvPlate; this keeps the drawer's name in
                            // the request.
                            etPlate.setText(goodsFilter.getName());
                            tvPlate.setText(etPlate.getText().toString());
                            refreshDatas();
                            llSearch.setVisibility(View.GONE);
                            llInput.setVisibility(View.VISIBLE);
                            iv_search.setText("重置");
                        }
                        if (msgEvent.getRequest() == Constant.ADD_GOODS) {
                            refreshDatas();
                        }
                        // A goods object sent on the bus is appended to the list and, if its count
                        // is at least 1, to the selection.
                        if (msgEvent.getData() instanceof ERPGoods) {
                            ERPGoods data = (ERPGoods) msgEvent.getData();
                            mAdapter.addData(data);
                            mAdapter.notifyDataSetChanged();
                            updateSelectGoods(data);
                        }
                    }
                });
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        // Requests go through mService, so the first load waits for the service. A later reconnect
        // does not reload.
        if (inited) return;
        inited = true;
        refreshDatas();
    }


    /**
     * Collapses the input back to the bar and mirrors the text into tvPlate, which is what the
     * request sends. Reloads only on a change: searching "abc" twice sends one request.
     */
    private void search() {
        llInput.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);
        etPlate.clearFocus();

        String plate = etPlate.getText().toString();
        if (plate.length() > 0) {
            btnCancle.setVisibility(View.VISIBLE);
            tvPlate.setText(plate);
        } else {
            btnCancle.setVisibility(View.GONE);
            tvPlate.setText("");
        }
        hideKeyboard(etPlate);
        if (!plate.equals(platenumber)) {
            platenumber = plate;
            refreshDatas();
        }
    }

    protected void refreshDatas() {
        // Load-more stays off until the reply decides whether more pages exist. Type and type_sub
        // stay as the drawer filter set them until it is reset.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        // loadRecordDatas returns false when the message could not be sent; the spinner is stopped
        // here because no callback will come.
        if (!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas() {
        // Swipe refresh is disabled while a page loads, so a refresh at offset 0 cannot overlap
        // it; the callback or the failure branch turns it back on.
        mSwipeLayout.setEnabled(false);
        // The next page starts after the rows the server has sent.
        if (!loadRecordDatas(loadedCount)) {
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    /**
     * An offset of 0 is a full reload that replaces the adapter data, and any larger offset
     * appends a page. The returned boolean only says whether the message was sent; the reply
     * arrives later in proccessMessage.
     */
    private boolean loadRecordDatas(final int offset) {
        Map<String, String> params = new HashMap<>(3);
        // The name comes from the collapsed bar text, so only an applied search affects the
        // request, not text still being typed.
        goodsFilter.setName(tvPlate.getText().toString());
        goodsFilter.setCompany_id(Integer.parseInt(Constant.COMPANY_ID));

        params.put("filter", Utils.objToJson(goodsFilter));
        params.put("offset", "" + offset);
        params.put("pagecount", "" + pageitemcount);
        return ServiceHelper.sendRpcMessage(mService, "get_goods", params, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String data) {
                // An empty reply, an unparsable envelope, a negative result or an unparsable
                // payload each shows a toast and leaves erpGoodsList null, which the code below
                // treats as a failed load.
                ERPGoodsList erpGoodsList = null;
                if (TextUtils.isEmpty(data)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse resp = Utils.jsonToObj(data, RPCResponse.class);
                    if (resp == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if (resp.getResult() >= 0) {
                        erpGoodsList = Utils.jsonToObj(resp.getData(), ERPGoodsList.class);
                        if (erpGoodsList == null) Misc.toast("数据解析失败");
                    } else {
                        Misc.toast(resp.getMessage());
                    }
                }
                if (null != erpGoodsList) {
                    // Restores each fetched row's count from the selection, so goods chosen before
                    // a reload or on another page show their quantity again.
                    for (int i = 0; i < erpGoodsList.getGoods().size(); i++) {
                        ERPGoods erpGoods = erpGoodsList.getGoods().get(i);
                        int index = mSelectedList.indexOf(erpGoods);
                        if (index < 0) {
                            continue;
                        }
                        erpGoods.setCount(mSelectedList.get(index).getCount());
                    }
                    // Counts rows received since the last reload. For example, a reload returning
                    // 10 rows gives 10, and the next page, sent with offset 10, returning 4 gives
                    // 14.
                    loadedCount = (offset < 1 ? 0 : loadedCount) + erpGoodsList.getGoods().size();
                    if (offset < 1)
                        mAdapter.setNewData(erpGoodsList.getGoods());
                    else
                        mAdapter.addData(erpGoodsList.getGoods());
                    // A full page of 10 enables load-more; the 4-row page above disables it.
                    mAdapter.setEnableLoadMore(erpGoodsList.getGoods().size() >= pageitemcount);
                }
                // The reload path only stops the spinner. The page path ends the load-more state
                // as failed or complete and re-enables swipe.
                if (offset < 1) {
                    mSwipeLayout.setRefreshing(false);
                } else {
                    if (null == erpGoodsList)
                        mAdapter.loadMoreFail();
                    else
                        mAdapter.loadMoreComplete();
                    mSwipeLayout.setEnabled(true);
                }
            }
        });
    }

    /**
     * Builds the result from mSelectedList, so selections not currently loaded in the adapter are
     * kept. Only items with a non-zero count are included, and status is always written as 0.
     */
    private ArrayList<ERPGoodsSnp> SelectList() {
        ArrayList<ERPGoodsSnp> list = new ArrayList<>();
        for (ERPGoods erpGoods : mSelectedList) {
            if (erpGoods.getCount() != 0) {
                ERPGoodsSnp erpGoodsSnp = new ERPGoodsSnp();
                erpGoodsSnp.setId(erpGoods.getId());
                erpGoodsSnp.setName(erpGoods.getName());
                erpGoodsSnp.setCompany_id(erpGoods.getCompany_id());
                erpGoodsSnp.setNickname(erpGoods.getNickname());
                erpGoodsSnp.setEncode(erpGoods.getEncode());
                erpGoodsSnp.setType(erpGoods.getType());
                erpGoodsSnp.setType_sub(erpGoods.getType_sub());
                erpGoodsSnp.setPrice(erpGoods.getPrice());
                erpGoodsSnp.setPrice_4s(erpGoods.getPrice_4s());
                erpGoodsSnp.setFactory_type(erpGoods.getFactory_type());
                erpGoodsSnp.setOrigin(erpGoods.getOrigin());
                erpGoodsSnp.setBar_code(erpGoods.getBar_code());
                erpGoodsSnp.setBrand(erpGoods.getBrand());
                erpGoodsSnp.setUnit(erpGoods.getUnit());
                erpGoodsSnp.setEarly_warning(erpGoods.getEarly_warning());
                erpGoodsSnp.setSuit(erpGoods.getSuit());
                erpGoodsSnp.setMemo(erpGoods.getMemo());
                erpGoodsSnp.setStatus(0);
                erpGoodsSnp.setCount(erpGoods.getCount());
                erpGoodsSnp.setDelete(erpGoods.getDelete());
                list.add(erpGoodsSnp);
            }
        }
        return list;
    }

    /**
     * Stores the current input as the applied text and hands it to a new GoodsChooseFragment
     * placed in the drawer. The fragment's reply comes back as an ERPGoodsFilter on RxBus.
     */
    private void initView() {
        hideKeyboard(etPlate);
        platenumber = etPlate.getText().toString();
        Fragment fragment = new GoodsChooseFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.drawer_content, fragment).commit();
        Bundle bundle = new Bundle();
        bundle.putString("platenumber", platenumber);
        fragment.setArguments(bundle);
    }

    /**
     * Dialog for editing the price and count of the row at this adapter position, prefilled with
     * its current values.
     */
    private void showPopWindow(final int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_activity_good_edit, null);
        final Dialog dialog = new Dialog(this, R.style.common_dialog);
        dialog.setContentView(view);
        dialog.show();
        final EditText edtNumber = (EditText) view.findViewById(R.id.edt_number);
        final EditText edtPrice = (EditText) view.findViewById(R.id.edt_price);
        TextView txtCancel = (TextView) view.findViewById(R.id.txt_cancel);
        TextView txtSubmit = (TextView) view.findViewById(R.id.txt_submit);
        final View viewOne = view.findViewById(R.id.view_one);
        final View viewTwo = view.findViewById(R.id.view_two);
        edtPrice.setText("" + mAdapter.getData().get(position).getPrice());
        edtNumber.setText("" + mAdapter.getData().get(position).getCount());
        // Each field's underline view takes the primary color while that field has focus.
        edtPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    viewOne.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    viewOne.setBackgroundColor(getResources().getColor(R.color.bg_color));
                }
            }
        });
        edtNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    viewTwo.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }else {
                    viewTwo.setBackgroundColor(getResources().getColor(R.color.bg_color));
                }
            }
        });
        edtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Removes one leading zero per change; because the replace fires this watcher again,
            // "007" becomes "07" and then "7", while a lone "0" stays.
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (s.toString().length() > 1 && str.startsWith("0")) {
                    s.replace(0, 1, "");
                }
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A quantity that is empty or reads as 0 is rejected here.
                int count = Utils.parseInt(edtNumber.getText().toString(), 0);
                if (count == 0) {
                    Misc.toast("数量不能为0");
                    return;
                }
                // An empty or malformed price makes Float.valueOf throw, which keeps the dialog
                // open with a toast.
                float price;
                try {
                    price = Float.valueOf(edtPrice.getText().toString());
                } catch (NumberFormatException e) {
                    Misc.toast("价格格式不正确");
                    return;
                }
                // The row object is changed in place. updateSelectGoods stores that same object,
                // so the new price and count also show in the selection.
                mAdapter.getData().get(position).setPrice(price);
                mAdapter.getData().get(position).setCount(count);
                mAdapter.notifyDataSetChanged();
                updateSelectGoods(mAdapter.getData().get(position));
                dialog.dismiss();
            }
        });
        // Centers the dialog and removes the window decor's padding; popWindow does the same.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Quantity-only dialog. Unlike showPopWindow it accepts 0, and text that does not parse as a
     * number also becomes 0 through the default, so submitting removes the goods from the
     * selection.
     */
    private void popWindow(final int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_activity_add_good, null);
        final Dialog dialog = new Dialog(this, R.style.common_dialog);
        dialog.setContentView(view);
        dialog.show();
        final EditText edtNumber = (EditText) view.findViewById(R.id.edt_number);
        TextView txtCancel = (TextView) view.findViewById(R.id.txt_cancel);
        TextView txtSubmit = (TextView) view.findViewById(R.id.txt_submit);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapter.getData().get(position).setCount(Utils.parseInt(edtNumber.getText().toString(), 0));
                mAdapter.notifyDataSetChanged();
                updateSelectGoods(mAdapter.getData().get(position));
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        // Disposes the bus subscription so events no longer reach this activity's views after it
        // is destroyed.
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the detail screen passes its intent on unchanged as this screen's result
        // and closes both screens. RESULT_FINISH returns with an edited list that replaces the
        // selection.
        if (requestCode == Constant.GOOD_DETAIL) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            } else if (resultCode == Constant.RESULT_FINISH) {
                if (data.getSerializableExtra("SALE_LIST") != null) {
                    mSelectedList = (ArrayList<ERPGoods>) data.getSerializableExtra("SALE_LIST");
                    // The rows shown take the counts edited on the detail screen.
                    for (ERPGoods erpGoods : mAdapter.getData()) {
                        int index = mSelectedList.indexOf(erpGoods);
                        erpGoods.setCount(index < 0 ? 0 : mSelectedList.get(index).getCount());
                    }
                    mAdapter.notifyDataSetChanged();
                    // A null argument only recounts the label from the replaced list.
                    updateSelectGoods(null);
                }
            }
        }
    }

}
