/*
 * Shows the goods passed in with the intent as a list, lets the user choose a depot position for
 * each row from a drawer or remove rows, and submits all rows as one ERPIODepot record. Tapping a
 * row's stats view opens OutputFragment in the drawer. The choice comes back as a FilterBean over
 * RxBus, which sets that row's stock name and is stored per row object in rowDepot. The footer
 * shows a running item total that is counted once at creation and lowered on each delete. Saving
 * sends the record over RPC. A non-negative result sets RESULT_OK, posts a refresh event and
 * closes the screen.
 */
package com.qs.qserp.ui.vd;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorlalin.domain.erp.ERPDepotPosition;
import com.lorlalin.domain.erp.ERPIODepot;
import com.lorlalin.domain.erp.ERPIODepotGoods;
import com.qs.qserp.AppService;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Constant;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.MsgEvent;
import com.qs.qserp.Utils.RxBus;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterOutput;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.FilterBean;
import com.qs.qserp.model.vd.ERPGoodsSnpList;
import com.qs.qserp.model.vd.RPCResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.IdentityHashMap;

public class ActivityOutput extends BaseWorkActivity {
    private RecyclerView mRecyclerView;
    private DrawerLayout mDrawerLayout;
    private FrameLayout mDrawerContent;
    private AdapterOutput mAdapter;
    private ArrayList<ERPGoodsSnpList.ERPGoodsSnp> dataList;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView txtSave;
    private TextView txtTotal;
    private TextView txtPreple;  //经办人
    private EditText edtRemark;
    /**
     * RxBus subscription for depot choices; it is disposed in onDestroy so the handler stops
     * touching views after the screen is gone.
     */
    Disposable subscribe;

    private int sup_id;   //点开的物品id
    private int vehicle_id;  //车辆编号
    /**
     * Reception record id from the intent; it is passed to OutputFragment and sent as the record's
     * reception id.
     */
    private int recordid;
    /**
     * These three fields hold the last depot choice received over RxBus. On save they are the
     * fallback for any row with no entry in rowDepot, and they stay null or 0 if no choice ever
     * arrived.
     */
    private String mName;
    private int number;  //物品总数
    private int io_depot_id;
    private int depotId;
    /**
     * Keyed by row object identity rather than index or equals, so a choice stays with its row
     * after deletes shift positions, and two rows that compare equal still keep separate choices.
     * Entries for deleted rows remain here but are never read, because save only walks the current
     * rows.
     */
    private final IdentityHashMap<ERPGoodsSnpList.ERPGoodsSnp, FilterBean> rowDepot = new IdentityHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_output);
        initToolbar();
        setTitle("领料");
        dataList = new ArrayList<>();
        // Rows come from the intent's serialized list. The adapter is built on this list, and
        // processSaveAndNext later walks it to build the record.
        dataList = (ArrayList<ERPGoodsSnpList.ERPGoodsSnp>) getIntent().getSerializableExtra("ERPGoods");
        vehicle_id = getIntent().getIntExtra("vehicle_id", 0);
        recordid = getIntent().getIntExtra("recordid", 0);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        txtSave = (TextView) findViewById(R.id.txt_save);
        mDrawerContent = (FrameLayout) findViewById(R.id.drawer_content);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        // Pull-to-refresh is off because the list only changes locally, through deletes and depot
        // choices.
        mSwipeLayout.setEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AdapterOutput(R.layout.item_layout_output, dataList);
        mAdapter.setEnableLoadMore(false);
        // Must run after the adapter is created, because initFooter reads mAdapter.getData(). The
        // total is counted here and lowered by the count of each deleted row.
        mAdapter.addFooterView(initFooter());
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Subscribing here lets every depot choice posted while this screen is alive reach its
        // row.
        initRxBus();
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.txt_stats:
                        // sup_id becomes the fragment's goodId argument. The row index is passed
                        // along too, and the RxBus handler uses FilterBean.position to find the
                        // row to update.
                        sup_id = mAdapter.getData().get(position).getId();

                        mDrawerLayout.openDrawer(mDrawerContent);
                        initView(sup_id, position);
                        break;
                    case R.id.rl_delete:
                        new AlertDialog.Builder(ActivityOutput.this)
                                .setTitle("是否取消领用该材料？")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // position was captured when the row was tapped. Example: rows
                                // with counts 3 and 2 show 共5件, and deleting the first leaves 共2件.
                                number -= mAdapter.getData().remove(position).getCount();
                                txtTotal.setText("共" + number + "件");
                                // A full redraw rebinds every row after the removal shifts later
                                // rows up by one.
                                mAdapter.notifyDataSetChanged();
                            }
                        }).show();
                        break;
                }
            }
        });
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save button always submits with isNext false.
                processSaveAndNext(false);
            }
        });
    }

    /**
     * Builds the footer holding the item total, the handler's name and the remark box. The remark
     * text becomes the record's memo on save.
     */
    private View initFooter() {
        View v = View.inflate(this, R.layout.activity_output_footer, null);
        txtTotal = (TextView) v.findViewById(R.id.txt_total);
        txtPreple = (TextView) v.findViewById(R.id.txt_preple);
        edtRemark = (EditText) v.findViewById(R.id.edt_remark);
        txtPreple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        //total
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            ERPGoodsSnpList.ERPGoodsSnp erpGoodsSnp = mAdapter.getData().get(i);
            number += erpGoodsSnp.getCount();
        }
        txtTotal.setText("共" + number + "件");
        // The handler shown is the signed-in user's surname, the same user whose id is sent as
        // operator on save.
        txtPreple.setText(AppService.sInititem.getSurname());
        return v;
    }

    private void initRxBus() {

        subscribe = RxBus.getInstance().register(MsgEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MsgEvent>() {
            @Override
            public void accept(MsgEvent possibilityMainPageEvent) throws Exception {
                // Only events carrying a FilterBean are handled; any other payload on the shared
                // bus is ignored.
                if (possibilityMainPageEvent.getData() instanceof FilterBean) {
                    mDrawerLayout.closeDrawer(mDrawerContent);
                    FilterBean filterBean = (FilterBean) possibilityMainPageEvent.getData();
                    // These fields are overwritten before the range check, so even a rejected
                    // event changes the fallback used for rows without their own choice.
                    mName = filterBean.name;
                    io_depot_id = filterBean.categoryId;
                    depotId = filterBean.depotId;
                    // Rejects an index past the end, such as a row deleted while the drawer was
                    // open. With 2 rows, position 2 fails the check and nothing is stored.
                    if(filterBean.position>mAdapter.getData().size()-1){
                        Misc.toast("当前仓库信息有误，请重新选择");
                        return;
                    }
                    mAdapter.getData().get(filterBean.position).setStockName(mName);
                    rowDepot.put(mAdapter.getData().get(filterBean.position), filterBean);
                    mAdapter.notifyItemChanged(filterBean.position);
                }
            }
        });
    }

    /**
     * The first argument is the goods id, sent as goodId. replace keeps a single fragment in the
     * drawer, built fresh with new arguments on each tap.
     */
    private void initView(int position, int mPosition) {
        Fragment fragment = new OutputFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("goodId", position);
        bundle.putInt("position", mPosition);
        bundle.putInt("recordid", recordid);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.drawer_content, fragment).commit();
    }

    @Override
    protected void processSaveAndNext(boolean isNext) {
        super.processSaveAndNext(isNext);
        ERPIODepot erpioDepot = new ERPIODepot();
        erpioDepot.setCompany_id(Integer.valueOf(Constant.COMPANY_ID));
        erpioDepot.setOperator(AppService.sInititem.getUserid());
        erpioDepot.setMemo(edtRemark.getText().toString());
        erpioDepot.setVehicle_id(vehicle_id);
        erpioDepot.setReception_id(recordid);
        // Builds one goods entry per current row, each with its own depot position object.
        for (int i = 0; i < dataList.size(); i++) {
            ERPIODepotGoods erpioDepotGoods= new ERPIODepotGoods();
            ERPDepotPosition erpDepotPosition = new ERPDepotPosition();
            erpioDepotGoods.setGoodsSnp(dataList.get(i));
            // A row with its own choice in rowDepot uses it; otherwise the last choice from the
            // RxBus fields applies.
            FilterBean row = rowDepot.get(dataList.get(i));
            int rowDepotId = row != null ? row.depotId : depotId;
            int rowPositionId = row != null ? row.categoryId : io_depot_id;
            String rowName = row != null ? row.name : mName;
            erpDepotPosition.setDepot_id(rowDepotId);
            erpDepotPosition.setId(rowPositionId);
            // The goods entry reuses the position id as its id and the depot id as io_depot_id, so
            // the entry and its position carry the same pair.
            erpioDepotGoods.setId(rowPositionId);
            erpioDepotGoods.setIo_depot_id(rowDepotId);
            erpDepotPosition.setMemo(rowName);
            erpioDepotGoods.setDepotPosition(erpDepotPosition);
            erpioDepot.addIoDepotGoods(erpioDepotGoods);
        }

        // When sendRpcMessage returns false, the progress dialog is closed and an error is shown
        // here instead of in the callback.
        if (!ServiceHelper.sendRpcMessage(mService, "receive_record_goods",
                Utils.objToJson(erpioDepot),
                new SmackRPCCallback() {
                    @Override
                    public void proccessMessage(String resultMsg) {
                        // An empty reply is treated as a server timeout.
                        if (TextUtils.isEmpty(resultMsg)) {
                            Misc.toast("连接服务器超时");
                        } else {
                            RPCResponse response = Utils.jsonToObj(resultMsg, RPCResponse.class);
                            if (response == null) {
                                Misc.toast(getString(R.string.error_server_data));
                            } else {
                                Misc.toast(response.getMessage());
                                // A non-negative result counts as success. A negative one only
                                // shows the server's message and leaves the screen open so the
                                // user can retry.
                                if (response.getResult() >= 0) {
                                    //刷新列表
                                    setResult(RESULT_OK);

                                    // Tells listeners for REFRESH_MATERIAL to reload, with "add"
                                    // as the payload.
                                    RxBus.getInstance().post(new MsgEvent<String>(Constant.REFRESH_MATERIAL, Constant.REFRESH_MATERIAL, "add"));
                                    finish();
                                }
                            }
                        }
                        // Every reply path reaches this line, so the progress dialog always closes
                        // once a reply arrives.
                        Misc.closePDialog();
                    }
                })) {
            Misc.closePDialog();
            Misc.toast("后台服务异常");
        }
    }

    @Override
    protected void onDestroy() {
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
