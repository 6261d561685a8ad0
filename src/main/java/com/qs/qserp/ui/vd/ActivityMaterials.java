/*
 * Shows the materials list for one vehicle service record and lets the user take selected items to
 * an output screen or delete items. An RPC call fetches the record's goods and splits them into
 * two lists: goods with status 0 go to a selectable first list, all others go to a second list
 * with a running count total. Rows picked in the first list are kept both as a per-row
 * nativeSelect flag and in dataList, and both are reset when a refresh event arrives over RxBus.
 * The status extra from the launching intent gates every edit path except select-all: at 300 or
 * above, edits are refused with a toast saying checkout was already submitted.
 */
package com.qs.qserp.ui.vd;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorlalin.domain.vd.VDRecord;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Constant;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.MsgEvent;
import com.qs.qserp.Utils.RxBus;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.ERPGoodsSnpList;
import com.qs.qserp.model.vd.RPCResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 车间领料
 */
public class ActivityMaterials extends BaseWorkActivity {
    /**
     * Read from the "record" extra in onCreate and dereferenced right away, so the launching
     * intent must carry it.
     */
    private VDRecord vdRecord;
    private TextView txtName, txtBrand, txtChejia, txtTime, txt_save;
    private TextView txt_yiling;
    Disposable subscribe;
    /**
     * status comes from the "status" extra, defaulting to 0, and is compared against 300 before
     * edits; num holds the sum of item counts in the second list, rebuilt by initNum.
     */
    private int status, num;
    /**
     * Holds the first-list rows the user has flagged; each add or remove here is paired with a
     * change to that row's nativeSelect flag. It is what the save button sends on.
     */
    private ArrayList<ERPGoodsSnpList.ERPGoodsSnp> dataList = new ArrayList<>();
    /**
     * Both lists are recreated on every load response, so they only ever hold the latest server
     * data.
     */
    private ArrayList<ERPGoodsSnpList.ERPGoodsSnp> oneList, twoList;
    private RelativeLayout rlCeter, rlSelect;

    private RecyclerView recyclerOne, recyclerTwo;
    private AdapterOne mAdapter;
    private AdapterTwo twoAdapter;
    private ImageView imgSelect;
    private String mVin;
    private LinearLayout ll_butttom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_materials);
        initToolbar();
        setTitle("材料单");
        // The subscription made here stays live until onDestroy disposes it.
        initRxBus();
        vdRecord = (VDRecord) getIntent().getSerializableExtra("record");
        status = getIntent().getIntExtra("status", 0);
        mVin = getIntent().getStringExtra("vin");
        recyclerOne = findViewById(R.id.rv_list);
        recyclerTwo = findViewById(R.id.recyclerTwo);
        rlCeter = findViewById(R.id.rl_center);
        txt_yiling = findViewById(R.id.txt_yiling);
        txt_save = findViewById(R.id.txt_save);
        imgSelect = findViewById(R.id.img_select);
        rlSelect = findViewById(R.id.rl_select);
        ll_butttom = findViewById(R.id.ll_butttom);
        mAdapter = new AdapterOne(R.layout.item_layout_stuff);
        recyclerOne.setNestedScrollingEnabled(false);
        recyclerOne.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false));
        recyclerOne.setAdapter(mAdapter);

        txtName = findViewById(R.id.txt_name);
        txtBrand = findViewById(R.id.txt_brand);
        txtChejia = findViewById(R.id.txt_chejia);
        txtTime = findViewById(R.id.txt_time);
        txtName.setText(vdRecord.getPlatenumber());
        txtBrand.setText(vdRecord.getBrand() + " " + vdRecord.getSeries());
        txtChejia.setText("车架号: " + mVin);
        txtTime.setText(vdRecord.getCreated() + "进店");
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Locked records still receive the tap but neither flag nor selection changes.
                if (status >= 300) {
                    Misc.toast("已提交结账,请勿修改");
                    return;
                }
                // Toggling keeps dataList in step with the flag: a row is added when it becomes
                // flagged and removed when it is unflagged.
                if (mAdapter.getData().get(position).nativeSelect) {
                    mAdapter.getData().get(position).nativeSelect = false;
                    dataList.remove(mAdapter.getData().get(position));
                } else {
                    mAdapter.getData().get(position).nativeSelect = true;
                    dataList.add(mAdapter.getData().get(position));
                }
                // The select-all icon ends as icon_hover only if every row is flagged; the first
                // unflagged row sets icon_act and stops the loop. Example: three rows with the
                // second unflagged gives hover at i=0, then act at i=1 and a break. With no rows
                // the loop never runs and the icon is left as it was.
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    if (!mAdapter.getData().get(i).nativeSelect) {
                        imgSelect.setImageResource(R.mipmap.icon_act);
                        break;
                    } else {
                        imgSelect.setImageResource(R.mipmap.icon_hover);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        // Any child click the adapter reports on a first-list row opens the delete confirmation.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                if (status >= 300) {
                    Misc.toast("已提交结账,请勿修改");
                    return;
                }
                new AlertDialog.Builder(ActivityMaterials.this).setTitle("是否删除？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row's own status is passed so deteleGood knows which adapter
                                // to update; the position is the one captured when the dialog
                                // opened.
                                deteleGood(mAdapter.getData().get(position).getSnp_id(),
                                        position, mAdapter.getData().get(position).getStatus());
                            }
                        }).show();
            }
        });

        twoAdapter = new AdapterTwo(R.layout.item_layout_stuff_two);
        recyclerTwo.setNestedScrollingEnabled(false);
        recyclerTwo.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false));
        recyclerTwo.setAdapter(twoAdapter);

        // The second list tells its two row actions apart by the clicked view's id.
        twoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.rl_back:
                        if (status >= 300) {
                            Misc.toast("已提交结账,请勿修改");
                            return;
                        }
                        Intent intent = new Intent(ActivityMaterials.this, ActivityQuitExpect.class);
                        // The whole item goes to ActivityQuitExpect with the vehicle and record
                        // ids; the cast is needed because the extra is typed as Serializable.
                        intent.putExtra("ERPGoodsSnp", (Serializable) twoAdapter.getData().get(position));
                        intent.putExtra("vehicle_id", vdRecord.getVehicle_id());
                        intent.putExtra("recordid", vdRecord.getRecordid());
                        startActivity(intent);
                        break;
                    case R.id.rl_detele:
                        if (status >= 300) {
                            Misc.toast("已提交结账,请勿修改");
                            return;
                        }
                        new AlertDialog.Builder(ActivityMaterials.this).setTitle("是否删除？")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Read before the request so the callback can pick the
                                        // second adapter when this item's status is not 0.
                                        int STATUS = twoAdapter.getData().get(position).getStatus();
                                        deteleGood(twoAdapter.getData().get(position).getSnp_id(),
                                                position, STATUS);
                                    }
                                }).show();
                        break;
                }


            }
        });

        // Select-all flags every row and appends only rows not yet flagged, so dataList gets no
        // duplicates. Tapping it again does not clear the selection; rows are only unflagged one
        // by one or by a refresh. It does not check the status lock.
        rlSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter.getData().size() == 0) {
                    imgSelect.setImageResource(R.mipmap.icon_act);
                } else {
                    for (int i = 0; i < mAdapter.getData().size(); i++) {
                        // items already selected are in dataList
                        if (!mAdapter.getData().get(i).nativeSelect) {
                            mAdapter.getData().get(i).nativeSelect = true;
                            dataList.add(mAdapter.getData().get(i));
                        }
                    }
                    imgSelect.setImageResource(R.mipmap.icon_hover);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status >= 300) {
                    Misc.toast("已提交结账,请勿修改");
                    return;
                }
                // Submission needs at least one flagged row, and a single flagged row with num 0
                // blocks the whole batch.
                if (dataList.size() < 1) {
                    Misc.toast("请选择需要领取的材料");
                    return;
                }
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).getNum() == 0) {
                        Misc.toast("领料中材料库存为零，请删除！");
                        return;
                    }
                }
                Intent intent = new Intent(ActivityMaterials.this, ActivityOutput.class);
                // The whole selection is passed as one Serializable extra together with the ids
                // the output screen needs.
                intent.putExtra("ERPGoods", dataList);
                intent.putExtra("vehicle_id", vdRecord.getVehicle_id());
                intent.putExtra("recordid", vdRecord.getRecordid());
                startActivity(intent);
            }
        });
    }

    private void initRxBus() {
        // observeOn the main thread lets the handler touch views directly whatever thread posted
        // the event.
        subscribe = RxBus.getInstance().register(MsgEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MsgEvent>() {
                    @Override
                    public void accept(MsgEvent msgEvent) throws Exception {
                        if (msgEvent.getRequest() == Constant.REFRESH_MATERIAL) {
                            // The reload is asynchronous, so the flags and icon are reset on the
                            // rows still shown; the response then replaces the rows, and dataList
                            // starts empty so nothing stale is resubmitted.
                            loadRecordDatas(0);
                            for (int i = 0; i < mAdapter.getData().size(); i++) {
                                mAdapter.getData().get(i).nativeSelect = false;
                            }
                            imgSelect.setImageResource(R.mipmap.icon_act);
                            mAdapter.notifyDataSetChanged();
                            dataList = new ArrayList<>();
                        }
                    }
                });
    }

    /**
     * Adds up getCount over the second list and shows the total; for example counts 2 and 3 show
     * "已领明细:5". Called after the second list is filled and after a row is removed from it.
     */
    private void initNum() {
        num = 0;
        for (int i = 0; i < twoAdapter.getData().size(); i++) {
            ERPGoodsSnpList.ERPGoodsSnp goods = twoAdapter.getData().get(i);
            int n = goods.getCount();
            num += n;
        }
        txt_yiling.setText("已领明细:" + num);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // The inited flag limits the initial load to the first service connection. Later
        // reconnections do not reload the list, unless the first request could not be sent.
        if (inited) {
            return;
        }
        inited = true;
        if (!loadRecordDatas(0)) {
            inited = false;
            Misc.toast("后台服务异常");
        }
    }


    /**
     * Returns whether the request could be sent, not whether it succeeded; the reply arrives later
     * in the callback. Every shown call passes offset 0.
     */
    private boolean loadRecordDatas(final int offset) {
        Map<String, String> params = new HashMap<>(3);
        params.put("recordid", vdRecord.getRecordid() + "");
        params.put("offset", offset + "");
        return ServiceHelper.sendRpcMessage(mService, "get_service_goods_records", params,
                new SmackRPCCallback() {
                    @Override
                    public void proccessMessage(String body) {
                        oneList = new ArrayList<>();
                        twoList = new ArrayList<>();
                        ERPGoodsSnpList datas = null;
                        // An empty body is taken as a timeout, an unparseable body or data as a
                        // parse error, and a negative result shows the server's message. Every one
                        // of these leaves datas null.
                        if (TextUtils.isEmpty(body)) {
                            Misc.toast(getString(R.string.request_server_timeout));
                        } else {
                            RPCResponse response = Utils.jsonToObj(body, RPCResponse.class);
                            if (response == null) {
                                Misc.toast("接口返回数据解析失败");
                            } else if (response.getResult() >= 0) {
                                datas = Utils.jsonToObj(response.getData(), ERPGoodsSnpList.class);
                                if (datas == null) {
                                    Misc.toast("数据解析失败");
                                }
                            } else {
                                Misc.toast(response.getMessage());
                            }
                        }
                        // On any failure the screen closes rather than showing an empty list.
                        if (datas == null) {
                            onBackPressed();
                            return;
                        }
                        if (datas.getGoods().size() != 0) {
                            ll_butttom.setVisibility(View.VISIBLE);
                            for (int i = 0; i < datas.getGoods().size(); i++) {
                                ERPGoodsSnpList.ERPGoodsSnp goods = datas.getGoods().get(i);
                                // Status 0 goods go to the selectable first list; every other
                                // status goes to the second list.
                                if (datas.getGoods().get(i).getStatus() == 0) {
                                    oneList.add(goods);
                                } else {
                                    twoList.add(goods);
                                }
                            }
                            // The bottom bar depends only on the first list, overriding the
                            // VISIBLE set above. Example: two goods both with status 1 leave
                            // oneList empty, hide the bar and show only the second section.
                            if (oneList.size() == 0) {
                                ll_butttom.setVisibility(View.GONE);
                            } else {
                                ll_butttom.setVisibility(View.VISIBLE);
                            }
                            mAdapter.setNewData(oneList);
                            // The second section and its count are only filled and shown when it
                            // has rows.
                            if (twoList.size() == 0) {
                                rlCeter.setVisibility(View.GONE);
                                recyclerTwo.setVisibility(View.GONE);
                            } else {
                                rlCeter.setVisibility(View.VISIBLE);
                                recyclerTwo.setVisibility(View.VISIBLE);
                                twoAdapter.setNewData(twoList);
                                initNum();
                            }
                        } else {
                            // With no goods both adapters are emptied and both the bottom bar and
                            // the second section are hidden.
                            ll_butttom.setVisibility(View.GONE);
                            mAdapter.setNewData(oneList);
                            twoAdapter.setNewData(twoList);
                            rlCeter.setVisibility(View.GONE);
                            recyclerTwo.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * The status parameter hides the field of the same name: here it is the item's status, with 0
     * meaning the row sits in the first list. On a non-negative result the row at the captured
     * position is removed locally instead of reloading, and setResult(RESULT_OK) tells the caller
     * that data changed. The server's message is shown for any parsed reply, success or not.
     */
    private void deteleGood(int snp_id, final int position, final int status) {
        Map<String, String> params = new HashMap<>(3);
        params.put("snp_goods_id", snp_id + "");
        if (!ServiceHelper.sendRpcMessage(mService, "remove_goods_record", params,
                new SmackRPCCallback() {
                    @Override
                    public void proccessMessage(String body) {
                        if (TextUtils.isEmpty(body)) {
                            Misc.toast("连接服务器超时");
                        } else {
                            RPCResponse response = Utils.jsonToObj(body, RPCResponse.class);
                            if (response != null) {
                                Misc.toast(response.getMessage());
                                if (response.getResult() >= 0) {
                                    setResult(RESULT_OK);
                                    if (status == 0) {
                                        // The row is dropped from dataList first, while it can
                                        // still be read at this position.
                                        dataList.remove(mAdapter.getData().get(position));
                                        mAdapter.getData().remove(position);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        twoAdapter.getData().remove(position);
                                        twoAdapter.notifyDataSetChanged();
                                        // The total is recomputed and the second section hidden
                                        // once its last row is gone.
                                        initNum();
                                        if (twoAdapter.getData().size() == 0) {
                                            rlCeter.setVisibility(View.GONE);
                                            recyclerTwo.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } else {
                                Misc.toast(getString(R.string.error_server_data));
                            }
                        }
                        // The progress dialog is closed after every reply, whatever its outcome.
                        Misc.closePDialog();
                    }
                })) {
            // If the request cannot be sent, the dialog is closed here instead, since no callback
            // will come.
            Misc.closePDialog();
            Misc.toast("后台服务异常");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing ends the RxBus subscription so refresh events stop reaching this finished
        // screen.
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu is enabled but has no entries.
        return true;
    }
}
