/*
 * Screen where the user confirms how each repair item will be carried out for a service record.
 * Once the background service connects it fetches the repair data through get_inspect_repair,
 * shows the plate and brand, and lists only items whose highest sub-item status calls for work,
 * with the highest group first. The next button checks that every listed item has a repair method
 * and sends the repair object back through update_inspect_repair. Two more buttons open the
 * material and labor fee screens for the same record.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.domain.vd.VDInspectItemSub;
import com.lorlalin.domain.vd.VDInspectRepair;
import com.lorlalin.domain.vd.VDInspectRepairItem;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterRepairEnsure;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.DataRepairEnsureItem;
import com.qs.qserp.model.vd.InspectItemSubStatusComparator;
import com.qs.qserp.model.vd.RPCResponse;
import com.qs.qserp.widget.LinearLayoutManagerNoSlide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityRepairEnsure extends BaseWorkActivity {

    private TextView tv_platenumber;
    private TextView tv_brand;
    private RecyclerView rv_repair;
    /**
     * Starts empty and is filled once from the load reply; processSaveAndNext reads its rows back
     * to validate before saving.
     */
    private AdapterRepairEnsure adapterRepairEnsure;
    /**
     * Repair data from the server; the same object, with its sub-item lists sorted in place during
     * loading, is what processSaveAndNext serializes and sends.
     */
    private VDInspectRepair inspectRepair;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_ensure);
        initToolbar();
        setTitle("确认施工");
        tv_platenumber = (TextView) findViewById(R.id.tv_platenumber);
        tv_brand = (TextView) findViewById(R.id.tv_brand);
        rv_repair = (RecyclerView) findViewById(R.id.rv_repair);
        rv_repair.setLayoutManager(new LinearLayoutManagerNoSlide(this));
        adapterRepairEnsure = new AdapterRepairEnsure(this, null, R.layout.item_layout_repair_ensure, R.layout.item_layout_letter_section);
        adapterRepairEnsure.bindToRecyclerView(rv_repair);
        adapterRepairEnsure.setEmptyView(R.layout.empty_have_no_repair_item);
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processSaveAndNext(true);
            }
        });
        findViewById(R.id.btn_stuff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityRepairEnsure.this, ActivityRepairStuff.class);
                intent.putExtra("recordid", mRecordid);
                // ActivityRepairStuff reads this record for its header and its requests, so this
                // screen's own intent must carry it.
                intent.putExtra("record", getIntent().getSerializableExtra("record"));
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityRepairEnsure.this, ActivityRepairWorkfee.class);
                intent.putExtra("recordid", mRecordid);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        if (!inited) {
            inited = true;
            Misc.ProgressDialog(this, getString(R.string.progress_msg_loading));
            Map<String, String> params = new HashMap<>(1);
            params.put("recordid", "" + mRecordid);
            if (!ServiceHelper.sendRpcMessage(mService, "get_inspect_repair", params, new SmackRPCCallback() {
                @Override
                public void proccessMessage(String message) {
                    // Any failure, from a timeout to unparseable data, sets err and closes the
                    // screen, since there is nothing to confirm.
                    boolean err = false;
                    if (TextUtils.isEmpty(message)) {
                        err = true;
                        Misc.toast(getString(R.string.request_server_timeout));
                    } else {
                        RPCResponse rpcResponse = Utils.jsonToObj(message, RPCResponse.class);
                        if (rpcResponse == null) {
                            Misc.toast("接口返回数据解析失败");
                            err = true;
                        } else if (rpcResponse.getResult() < 0) {
                            Misc.toast(rpcResponse.getMessage());
                            err = true;
                        } else {
                            inspectRepair = Utils.jsonToObj(rpcResponse.getData(), VDInspectRepair.class);
                            if (inspectRepair == null) {
                                Misc.toast("数据解析失败");
                                err = true;
                            } else {
                                tv_platenumber.setText(inspectRepair.getVehicleInfo().getPlatenumber());
                                tv_brand.setText(inspectRepair.getVehicleInfo().getBrandInfo());
                                List<DataRepairEnsureItem> justInspect = new ArrayList<>();
                                List<DataRepairEnsureItem> needCheck = new ArrayList<>();
                                Comparator<VDInspectItemSub> comparator = new InspectItemSubStatusComparator();
                                int rstatus;
                                // For each repair item the sub-items are sorted in place with
                                // InspectItemSubStatusComparator, and the highest rs among them
                                // decides the group.
                                for (VDInspectRepairItem repairItem : inspectRepair.getRepairItems()) {
                                    Collections.sort(repairItem.getInspectItem().getItemSubs(), comparator);
                                    rstatus = 0;
                                    for (VDInspectItemSub itemSub : repairItem.getInspectItem().getItemSubs()) {
                                        if (itemSub.getRs() > rstatus) {
                                            rstatus = itemSub.getRs();
                                        }
                                    }
                                    // Example: sub-items with rs 1, 3 and 2 give rstatus 3 and the
                                    // item goes to needCheck; a maximum of 2 goes to justInspect;
                                    // a maximum of 1 or less, or no sub-items at all, leaves the
                                    // item off the list.
                                    if (rstatus > 2) {
                                        needCheck.add(new DataRepairEnsureItem(repairItem));
                                    } else if (rstatus > 1) {
                                        justInspect.add(new DataRepairEnsureItem(repairItem));
                                    }
                                }
                                // needCheck rows are added first, so they show above the
                                // justInspect rows.
                                if (needCheck.size() > 0) {
                                    adapterRepairEnsure.addData(needCheck);
                                }
                                if (justInspect.size() > 0) {
                                    adapterRepairEnsure.addData(justInspect);
                                }
                            }
                        }
                    }
                    if (err) {//若发生错误,则关闭界面
                        finish();
                    }
                    Misc.closePDialog();
                }
            })) {
                // If the request never reached the service only the dialog is closed; inited is
                // already true, so a later connection does not retry.
                Misc.closePDialog();
            }
        }
    }

    @Override
    protected void processSaveAndNext(boolean next) {
        super.processSaveAndNext(next);
        for (DataRepairEnsureItem item : adapterRepairEnsure.getData()) {
            if (item.item != null && item.item.getRepair_method() < 1) {
                Misc.toast("必须确认所有项目施工");
                return;
            }
        }
        // A result of 0 or more closes the screen; otherwise the server message is shown and the
        // user can try again.
        Misc.ProgressDialog(this, getString(R.string.progress_msg_saving));
        if (!ServiceHelper.sendRpcMessage(mService, "update_inspect_repair", Utils.objToJson(inspectRepair), new SmackRPCCallback() {
            @Override
            public void proccessMessage(String message) {
                if (TextUtils.isEmpty(message)) {
                    Misc.toast("连接服务器超时");
                } else {
                    RPCResponse rpcResponse = Utils.jsonToObj(message, RPCResponse.class);
                    if (rpcResponse == null) {
                        Misc.toast(getString(R.string.error_server_data));
                    } else {
                        Misc.toast(rpcResponse.getMessage());
                        if (rpcResponse.getResult() >= 0) {
                            finish();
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


}
