/*
 * Shows the quote for one service record as a list of services, each with its goods, and lets the
 * user edit it according to an integer status taken from the launching intent. Pages of 10 rows
 * are fetched over RPC with get_service_records, and every screen that adds or edits a row returns
 * through onActivityResult, which merges the result into the adapter's list. statistics() rebuilds
 * the total shown on the submit button after loads, deletes and REFRESH_PRICE bus events. Save,
 * submit and revert each send that list, or the record id, as one RPC and close the screen when
 * the server reports success.
 */
package com.qs.qserp.ui.vd;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import com.qs.qserp.adapter.AdapterInspectOffer;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.ERPGoodsSnp;
import com.qs.qserp.model.vd.ERPService;
import com.qs.qserp.model.vd.ERPServiceList;
import com.qs.qserp.model.vd.RPCResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*检测报价*/
public class ActivityInspectOffer extends BaseWorkActivity {

    private TextView txtSubmit, txtSave;
    /**
     * Values of 300 or more block adding, editing and deleting rows and switch the menu to
     * checkout; values of 1000 or more hide all actions. The default of 0 leaves the quote
     * editable.
     */
    private int status;
    private RecyclerView mRecyclerView;
    AlertDialog dialog;
    private SwipeRefreshLayout mSwipeLayout;
    private AdapterInspectOffer mAdapter;
    private double mTotalPrice;
    /**
     * Tap counter for the save button: only the value 1 sends a request, and it goes back to 0
     * when the reply arrives or the send fails.
     */
    private int onClick = 0;
    /**
     * Taken from the last page the server returned and passed on to the edit screen; it stays 0
     * until the first page loads.
     */
    private int enable_inventory;
    /**
     * Page size sent as pagecount; a page this full also turns load-more back on.
     */
    private int pageitemcount = 10;
    Disposable subscribe;
    /**
     * Starts as the list handed to the adapter and is pointed at the adapter's own list after each
     * load, so both always hold the same rows.
     */
    private ArrayList<ERPService> dataList = new ArrayList<>();
    /**
     * Scratch list that save and submit refill from dataList before it is sent.
     */
    private ArrayList<ERPService> totalList = new ArrayList<>();
    private ERPServiceList erpServiceList = new ERPServiceList();
    /**
     * Index of the row the last add-goods or edit result was applied to, read back from the result
     * intent.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_offer);
        status = getIntent().getIntExtra("status", 0);
        initToolbar();
        setTitle("报价单");
        initRxBus();
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        txtSubmit = (TextView) findViewById(R.id.txt_submit);
        txtSave = (TextView) findViewById(R.id.txt_save);
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AdapterInspectOffer(R.layout.item_layout_baojia, dataList);
        // Load-more stays off until a loaded page shows that more rows may exist.
        mAdapter.setEnableLoadMore(false);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.empty_have_no_offer);
        // Pull-to-refresh stays disabled here and is only enabled again after a load-more page
        // finishes.
        mSwipeLayout.setEnabled(false);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.txt_addGod:
                        if (status >= 300) {
                            Misc.toast("已提交结账,请勿修改");
                        } else {
                            Intent intent = new Intent(ActivityInspectOffer.this, ActivityGoods.class);
                            // The row index goes out with the request and comes back in the
                            // result, so onActivityResult merges the chosen goods into the same
                            // row.
                            intent.putExtra("position", position);
                            startActivityForResult(intent, Constant.ADD_GOODS);
                        }
                        break;
                    case R.id.rl_edit:
                        if (status >= 300) {
                            Misc.toast("已提交结账,请勿修改");
                        } else {
                            ERPService service = (ERPService) mAdapter.getItem(position);
                            Intent intent = new Intent(ActivityInspectOffer.this, ActivityOfferEdit.class);
                            intent.putExtra("position", position);
                            intent.putExtra("service", service);
                            intent.putExtra("goods", service.getGoods());
                            // The edit screen gets a copy of the row, its goods and the inventory
                            // flag, and returns the whole edited row under SALE_LIST.
                            intent.putExtra("enable_inventory", enable_inventory);
                            startActivityForResult(intent, Constant.EDIT_SERVICE);
                        }
                        break;
                    case R.id.rl_detele:
                        if (status >= 300) {
                            Misc.toast("已提交结账,请勿删除");
                        } else {
                            new AlertDialog.Builder(ActivityInspectOffer.this)
                                    .setTitle("是否删除？")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The id and index are read when the user confirms; the row is
                                    // only removed from the list after the server reports success.
                                    deteleGood(dataList.get(position).getId(), position);
                                    // This runs before the server replies, so the row is still
                                    // counted; the success callback runs statistics again after
                                    // removing it.
                                    statistics();
                                }
                            }).show();
                        }
                        break;
                }
            }
        });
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
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter.getData().size() == 0) {
                    Misc.toast("请至少添加一项服务");
                } else {
                    // Only the first tap sends update_service_records; later taps only raise the
                    // counter, so a double tap cannot send twice. A failed save resets it.
                    onClick++;
                    if (onClick == 1) {
                        // A false return means the message could not be handed to the service at
                        // all, so no reply will come to reset the counter.
                        if (!onSaveService()) {
                            onClick = 0;
                            Misc.closePDialog();
                            Misc.toast("后台服务异常");
                        }
                    }

                }

            }
        });
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting always asks for confirmation first.
                showAlerDialog();
            }
        });
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // inited guards against reloading when the service connects again, so only the first
        // connection loads the first page.
        if (inited) return;
        inited = true;
        refreshDatas();

    }

    private void initRxBus() {
        // Other screens can post REFRESH_PRICE on the bus to make this screen recompute its total;
        // events are handled on the main thread because statistics() updates a view.
        subscribe = RxBus.getInstance()
                .register(MsgEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MsgEvent>() {
                    @Override
                    public void accept(MsgEvent msgEvent) throws Exception {
                        if (msgEvent.getRequest() == Constant.REFRESH_PRICE) {
                            statistics();

                        }
                    }
                });
    }

    private void showAlerDialog() {
        // Both buttons are given null listeners here, and the positive button's real action is
        // attached after show().
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("确定需要提交结账吗？")
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.navigationBarColor));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.navigationBarColor));
        // getButton only returns the button after show(). A listener set this way replaces the
        // default one, so the dialog stays open while the commit runs and the screen closes on
        // success.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onSave()) {
                    Misc.closePDialog();
                    Misc.toast("后台服务异常");
                }
            }
        });
    }

    /**
     * 统计总价
     */
    public void statistics() {
        // The total is reset first, so repeated calls never add to an old value.
        mTotalPrice = 0;
        // "#.##" keeps at most two decimals and drops trailing zeros. For example, a service at 50
        // x 2 plus goods at 20 x 3 gives 160.0, which is shown as 160; a total of 12.345 is shown
        // as 12.35.
        DecimalFormat df = new DecimalFormat("#.##");
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            ERPService service = (ERPService) mAdapter.getData().get(i);
            // The total is rebuilt from scratch from every row on each call, as the row shows it:
            // the service plus its goods not deleted (also for rows not drawn yet).
            mTotalPrice += service.getPrice() * service.getCount();
            for (ERPGoodsSnp goods : service.getGoods()) {
                // Goods whose delete flag is not 0 stay in the list but add nothing to the total.
                if (goods.getDelete() == 0) {
                    mTotalPrice += goods.getPrice() * goods.getCount();
                }
            }
        }
        String price = String.valueOf(mTotalPrice);
        if (price == null && price.equals("0.0")) {
            txtSubmit.setText("提交结账:" + "0.0");
        } else {
            txtSubmit.setText("提交结账:" + df.format(mTotalPrice));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Status decides which actions exist. At 1000 or more the quote is read-only. From 300 to
        // 999 the save button becomes checkout and the menu offers to revert the record. Below 300
        // the menu offers to add services.
        if (status >= 1000) {
            txtSubmit.setVisibility(View.GONE);
            txtSave.setVisibility(View.GONE);
            menu.findItem(R.id.action_save).setVisible(false);
        } else if (status >= 300) {

            txtSubmit.setVisibility(View.GONE);
            txtSave.setText("结账");
            // The save menu item is reused as a text item that reverts the record from waiting for
            // checkout back to in service, again behind a confirmation dialog whose positive
            // button is attached after show().
            menu.findItem(R.id.action_save).setIcon(null).setTitle("重新服务").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityInspectOffer.this)
                            .setTitle("提示")
                            .setMessage("确定从待结账退回服务中吗？")
                            .setPositiveButton("确定", null)
                            .setNegativeButton("取消", null);
                    dialog = dialogBuilder.create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.navigationBarColor));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.navigationBarColor));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!onReService()) {
                                Misc.closePDialog();
                                Misc.toast("后台服务异常");
                            }
                        }
                    });

                    return true;
                }
            });
            // This replaces the save listener set in onCreate, so in this state the button opens
            // the balance screen for the record instead of saving.
            txtSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityInspectOffer.this, ActivityServiceBalance.class);
                    intent.putExtra("recordid", mRecordid);
                    startActivity(intent);
                }
            });
            // This branch returns before the help item below is made visible.
            return true;
        } else {
            menu.findItem(R.id.action_save).setVisible(false);
            // The add menu item opens the service picker, whose chosen services are merged back in
            // the ADD_SERVICE branch of onActivityResult.
            menu.findItem(R.id.action_next).setIcon(R.drawable.ic_add_white)
                    .setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // 选择服务项目
                    Intent intent = new Intent(ActivityInspectOffer.this, ActivityService.class);
                    intent.putExtra("recordid", mRecordid);
                    startActivityForResult(intent, Constant.ADD_SERVICE);
                    return true;
                }
            });
        }
        menu.findItem(R.id.action_help).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the help item is handled here; every other item goes to the base class.
        if (item.getItemId() != R.id.action_help) {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("type", 3);
        startActivity(intent);
        return true;
    }

    /**
     * 重新刷新数据
     */
    protected void refreshDatas() {
        // Load-more is turned off during a refresh so a page request cannot run against a list
        // that is about to be replaced.
        mAdapter.setEnableLoadMore(false);
        mSwipeLayout.setRefreshing(true);
        // A false return means the request was never sent, so the spinner is stopped here because
        // no callback will stop it.
        if (!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }

    protected void loadMoreDatas() {
        mSwipeLayout.setEnabled(false);
        // The offset is the number of rows loaded so far.
        if (!loadRecordDatas(mAdapter.getData().size())) {
            mAdapter.loadMoreFail();
            Misc.toast("应用服务通信失败");
        }

    }

    /**
     * 加载详单列表数据
     */
    private boolean loadRecordDatas(final int offset) {
        // The server pages rows by offset and pagecount. An offset of 0 asks for the first page;
        // for example, after 10 rows are shown, load-more asks for offset 10.
        Map<String, String> map = new HashMap<>(3);
        map.put("recordid", mRecordid + "");
        map.put("offset", offset + "");
        map.put("pagecount", pageitemcount + "");
        return ServiceHelper.sendRpcMessage(mService, "get_service_records", map, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String data) {
                ERPServiceList messages = null;
                // An empty reply is treated as a timeout. A negative result code shows the
                // server's message. Every failure leaves messages null, so the list is left
                // unchanged.
                if (TextUtils.isEmpty(data)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse response = Utils.jsonToObj(data, RPCResponse.class);
                    if (response == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if (response.getResult() < 0) {
                        Misc.toast(response.getMessage());
                    } else {
                        messages = Utils.jsonToObj(response.getData(), ERPServiceList.class);
                        if (messages == null) {
                            Misc.toast("数据解析失败");
                        }
                    }
                }
                if (messages != null) {
                    enable_inventory = messages.getEnable_inventory();
                    // An offset of 0 means a refresh, which replaces all rows; any other offset
                    // appends the page to the end.
                    if (offset < 1) {
                        mAdapter.setNewData(messages.getServices());
                    } else {
                        mAdapter.addData(messages.getServices());
                    }
                    // dataList is the list that delete lookup, save, submit and the ADD_GOODS and
                    // ADD_SERVICE merges read: every page shown, the adapter's own list.
                    dataList = (ArrayList<ERPService>) mAdapter.getData();
                    // A full page (for example 10 of 10) means more rows may follow and load-more
                    // stays on; a short page (for example 7) ends paging.
                    mAdapter.setEnableLoadMore(messages.getServices().size() >= pageitemcount);
                }
                // Refresh and load-more need separate clean-up: a refresh only stops the spinner,
                // while load-more reports success or failure to the adapter and enables
                // pull-to-refresh again.
                if (offset < 1) {
                    mSwipeLayout.setRefreshing(false);
                } else {
                    if (messages == null) {
                        mAdapter.loadMoreFail();
                    } else {
                        mAdapter.loadMoreComplete();
                    }
                    mSwipeLayout.setEnabled(true);
                }
                // The total is recomputed after every reply, including failed ones.
                statistics();
            }
        });
    }

    /**
     * 删除项目
     */
    private void deteleGood(int snp_id, final int position) {
        // The server removes the row by its service id within the record.
        Map<String, String> map = new HashMap<>(3);
        map.put("service_id", snp_id + "");
        map.put("record_id", mRecordid + "");
        Misc.ProgressDialog(this, getString(R.string.loading));
        if (!ServiceHelper.sendRpcMessage(mService, "remove_service_record", map, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String data) {
                if (TextUtils.isEmpty(data)) {
                    Misc.toast("连接服务器超时");
                } else {
                    RPCResponse response = Utils.jsonToObj(data, RPCResponse.class);
                    if (response == null)
                        Misc.toast(getString(R.string.error_server_data));
                    else {
                        Misc.toast(response.getMessage());
                        // Only a non-negative result removes the row locally. setResult tells the
                        // screen that opened this one that the record changed.
                        if (response.getResult() >= 0) {
                            setResult(RESULT_OK);
                            mAdapter.getData().remove(position);
                            mAdapter.notifyDataSetChanged();
                            statistics();
                        }
                    }
                }
                Misc.closePDialog();
            }
        })) {
            Misc.closePDialog();
            Misc.toast("后台服务异常");
        }
    }

    /**
     * 提交结账
     */
    private boolean onSave() {
        // Both save paths send the full current list of rows, not only the rows that changed,
        // together with the record id.
        totalList.clear();
        erpServiceList.getServices().clear();
        for (
                int i = 0;
                i < dataList.size(); i++)

        {
            ERPService service = dataList.get(i);
            totalList.add(service);
        }

        erpServiceList.setServices(totalList);
        erpServiceList.setRecord_id(mRecordid);
        Misc.ProgressDialog(this, getString(R.string.loading));
        // commit_service_bill submits the quote for checkout. On success the screen finishes; on
        // any failure it stays open with the toast shown.
        return ServiceHelper.sendRpcMessage(mService, "commit_service_bill", Utils.objToJson(erpServiceList), new SmackRPCCallback() {
            @Override
            public void proccessMessage(String data) {
                if (TextUtils.isEmpty(data)) {
                    Misc.toast("连接服务器超时");
                } else {
                    RPCResponse response = Utils.jsonToObj(data, RPCResponse.class);
                    if (response == null)
                        Misc.toast(getString(R.string.error_server_data));
                    else {
                        Misc.toast(response.getMessage());
                        if (response.getResult() >= 0) {
                            finish();
                        }
                    }
                }
                Misc.closePDialog();
            }
        });
    }

    /**
     * 保存服务项目
     */
    private boolean onSaveService() {
        totalList.clear();
        erpServiceList.getServices().clear();
        for (
                int i = 0;
                i < dataList.size(); i++)

        {
            ERPService service = dataList.get(i);
            totalList.add(service);
        }

        erpServiceList.setServices(totalList);
        erpServiceList.setRecord_id(mRecordid);
        Misc.ProgressDialog(this, getString(R.string.loading));
        // update_service_records stores the rows without submitting them; the screen closes on
        // success.
        return ServiceHelper.sendRpcMessage(mService, "update_service_records", Utils.objToJson(erpServiceList), new SmackRPCCallback() {
            @Override
            public void proccessMessage(String data) {
                if (TextUtils.isEmpty(data)) {
                    Misc.toast("连接服务器超时");
                } else {
                    RPCResponse response = Utils.jsonToObj(data, RPCResponse.class);
                    if (response == null)
                        Misc.toast(getString(R.string.error_server_data));
                    else {
                        Misc.toast(response.getMessage());
                        if (response.getResult() >= 0) {
                            finish();
                        }
                    }
                }
                // The tap counter is reset on every reply, so the button works again after a
                // failure or a timeout.
                onClick = 0;
                Misc.closePDialog();
            }
        });
    }

    /**
     * 重新服务
     */
    private boolean onReService() {
        Map<String, String> map = new HashMap<>(1);
        map.put("recordid", mRecordid + "");
        Misc.ProgressDialog(this, getString(R.string.loading));
        // Unlike delete and load, this request sends the parameter map serialized as JSON.
        return ServiceHelper.sendRpcMessage(mService, "revert_service_bill", Utils.objToJson(map), new SmackRPCCallback() {
            @Override
            public void proccessMessage(String data) {
                if (TextUtils.isEmpty(data)) {
                    Misc.toast("连接服务器超时");
                } else {
                    RPCResponse response = Utils.jsonToObj(data, RPCResponse.class);
                    if (response == null)
                        Misc.toast(getString(R.string.error_server_data));
                    else {
                        Misc.toast(response.getMessage());
                        if (response.getResult() >= 0) {
                            finish();
                        }
                    }
                }
                Misc.closePDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Goods from the picker are merged into the row at the returned index. An incoming item
        // joins an existing one with snp_id 0 and the same id: its price is replaced and the
        // counts are added. For example, existing count 2 plus incoming count 3 at 15 gives count
        // 5 at 15. Goods with a non-zero snp_id are never merged into, so a new entry is appended
        // instead.
        if (requestCode == Constant.ADD_GOODS && resultCode == RESULT_OK) {
            ArrayList<ERPGoodsSnp> serializableExtra = (ArrayList<ERPGoodsSnp>) data.getSerializableExtra("SALE_LIST");
            position = data.getIntExtra("position", 0);
            ERPService service = dataList.get(position);
            ArrayList<ERPGoodsSnp> goods = service.getGoods();
            for (ERPGoodsSnp good : serializableExtra) {
                boolean tag = false;
                for (ERPGoodsSnp good1 : goods) {
                    if (good1.getSnp_id() == 0 && good1.getId() == good.getId()) {
                        good1.setPrice(good.getPrice());
                        good1.setCount(good.getCount() + good1.getCount());
                        tag = true;
                        break;
                    }
                }
                if (!tag) {
                    goods.add(good);
                }
            }
            ((ERPService) mAdapter.getData().get(position)).setGoods(goods);
            mAdapter.notifyItemChanged(position);
        }
        if (requestCode == Constant.EDIT_SERVICE && resultCode == RESULT_OK) {
            ERPService serializableExtra = (ERPService) data.getSerializableExtra("SALE_LIST");
            position = data.getIntExtra("position", 0);
            // The edited row replaces the old one as a whole at its index.
            mAdapter.getData().set(position, serializableExtra);
            mAdapter.notifyItemChanged(position);
        }
        // Chosen services are merged into the list one by one. A service with id 0 matches an
        // existing row by name, any other service matches by id. A match adds the counts and takes
        // the new price, and a service with no match is appended with this record's id.
        if (requestCode == Constant.ADD_SERVICE && resultCode == RESULT_OK) {
            List<ERPService> erpServices = (List<ERPService>) data.getSerializableExtra("erpServiceList");
            for (ERPService service : erpServices) {
                boolean flag = false;
                for (int i = 0; i < dataList.size(); i++) {
                    ERPService service1 = dataList.get(i);
                    boolean equals;
                    if (service.getId() == 0) {
                        equals = service.getName().equals(service1.getName());
                    } else {
                        equals = (service.getId() == service1.getId());
                    }
                    if (equals) {
                        flag = true;
                        service1.setCount(service.getCount() + service1.getCount());
                        service1.setPrice(service.getPrice());
                        break;
                    }
                }
                if (!flag) {
                    service.setRecord_id(mRecordid);
                    dataList.add(service);
                }
            }
            // A full refresh is needed because rows may have been both changed and appended.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the last dialog created keeps it from outliving the activity window, for
        // example after a successful submit finishes the screen while its confirmation dialog is
        // still open.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Disposing the bus subscription stops REFRESH_PRICE events from reaching a destroyed
        // screen.
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }

    }
}
