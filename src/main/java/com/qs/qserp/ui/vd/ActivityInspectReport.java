/*
 * Shows a finished vehicle inspection report and lets the user either push it to the vehicle owner
 * or revoke it. onCreate binds the views and loads the report page into a web view. When the
 * service connects, onServiceConnected requests the report by RPC, fills the header fields and
 * groups the inspect items in the list by their worst sub-item status. The next button leads to
 * processSaveAndNext, which either asks a web service to push the report or fetches a QR code
 * ticket and shows it in a dialog. The revoke button asks for confirmation, then requests the
 * revoke and closes the screen on success.
 */
package com.qs.qserp.ui.vd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lorlalin.domain.vd.VDInspectItem;
import com.lorlalin.domain.vd.VDInspectItemSub;
import com.lorlalin.domain.vd.VDInspectReport;
import com.orhanobut.logger.Logger;
import com.qs.qserp.AppApplication;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Http;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterInspectReportItem;
import com.qs.qserp.callback.HttpCallback;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.WXTicket;
import com.qs.qserp.model.vd.DataInspectItemReport;
import com.qs.qserp.model.vd.InspectItemSubStatusComparator;
import com.qs.qserp.model.vd.RPCResponse;
import com.qs.qserp.widget.LinearLayoutManagerNoSlide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 检测报告，检测结果合计
public class ActivityInspectReport extends BaseWorkActivity {
	private TextView tv_platenumber;
	private TextView tv_brand;
	private TextView tv_inspect_company;
	private TextView tv_inspector;
	private TextView tv_inpect_time;
    private RecyclerView rv_inspect_result;
    private WebView web_content;

    /**
     * Filled only by the get_inspect_report reply and null until then, which is why the next
     * button does nothing before the load finishes.
     */
    private VDInspectReport inspectReport;

    /**
     * Adapter positions where each status group starts, set while the list is filled: group 3
     * first, then 2, then 1, each read as the adapter count after the earlier groups were added.
     */
    private int status1Position = 0;
    private int status2Position = 0;
    private int status3Position = 0;

    private AdapterInspectReportItem adapterInspectReportItem;
    /**
     * Ticket from the QR code request; it is written in onBackground, read in onMain, and reset to
     * null whenever the reply is unusable.
     */
    private WXTicket wxTicket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_report);

        initToolbar();
        setTitle("检测报告");

        tv_platenumber = (TextView)findViewById(R.id.tv_platenumber);
        tv_brand = (TextView)findViewById(R.id.tv_brand);
        tv_inspect_company = (TextView)findViewById(R.id.tv_inspect_company);
        tv_inspector = (TextView)findViewById(R.id.tv_inspector);
        tv_inpect_time = (TextView)findViewById(R.id.tv_inspect_time);
        rv_inspect_result = (RecyclerView)findViewById(R.id.rv_inspect_result);
        web_content = (WebView) findViewById(R.id.web_content);
        // mRecordid comes from the base activity and must already be set here, because the page
        // address is built from it when the screen is created.
        web_content.loadUrl(AppApplication.URL_INSPECT_REPORT + mRecordid);

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inspectReport == null) {
                    return;
                }
                // A non-empty openid means the vehicle is bound to an owner, so the user chooses.
                // Rebinding passes true and leads to the QR code, while pushing directly passes
                // false and sends the report. With no openid, false is passed, but
                // processSaveAndNext still goes to the QR code because pushing also needs an
                // openid.
                if (!TextUtils.isEmpty(inspectReport.getVehicleInfo().getOpenid())) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityInspectReport.this);

                    dialogBuilder.setTitle("推送报告").setMessage("该车已绑定车主，是否直接推送？")
                            .setNeutralButton("取消", null)
                            .setNegativeButton("重新绑定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    processSaveAndNext(true);
                                }
                            })
                            .setPositiveButton("直接推送", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    processSaveAndNext(false);
                                }
                            });
                    dialogBuilder.create().show();
                } else {
                    processSaveAndNext(false);
                }
            }
        });

        rv_inspect_result.setLayoutManager(new LinearLayoutManagerNoSlide(this));

        // Created with no data; rows are added only after the report arrives, and until then the
        // empty view is shown.
        adapterInspectReportItem = new AdapterInspectReportItem(ActivityInspectReport.this, null, R.layout.item_layout_inspect_report_item, R.layout.item_layout_letter_section);
        adapterInspectReportItem.bindToRecyclerView(rv_inspect_result);

        adapterInspectReportItem.setEmptyView(R.layout.empty_have_no_insptected_item);

        rv_inspect_result.addOnItemTouchListener(new OnItemClickListener(){
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int i) {
                Intent intent = new Intent(ActivityInspectReport.this, ActivityInspectItemDetail.class);
                // Opens the wrapped VDInspectItem of the tapped row in the detail screen with the
                // same record id, read-only because editable is false.
                intent.putExtra("inspect_item", adapterInspectReportItem.getItem(i).item);
                intent.putExtra("recordid", mRecordid);
                intent.putExtra("editable", false);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_revoke).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityInspectReport.this);

                dialogBuilder.setTitle("撤消报告").setMessage("报告撤消后可进行修改，是否撤消？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("撤消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                revokeInspectReport();
                            }
                        });
                dialogBuilder.create().show();
            }
        });
    }



    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        // Skips the load once inited is set, so the report request goes out once per activity
        // instance unless it could not be sent.
        if (inited) {
            return;
        }

        inited = true;

        Misc.ProgressDialog(this, getString(R.string.progress_msg_loading));

        Map<String, String> params = new HashMap<>(1);
        params.put("recordid", mRecordid + "");

        // Here the map is passed as is, while the other RPC calls in this code pass it serialized
        // to JSON. An empty response, an unparsable reply, a negative result or unparsable data
        // each leave bOk false, so a failed load closes the screen instead of leaving it empty.
        boolean bSent = ServiceHelper.sendRpcMessage(mService, "get_inspect_report", params, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String response) {
                boolean bOk = false;
                if (TextUtils.isEmpty(response)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse rpcResponse = Utils.jsonToObj(response, RPCResponse.class);
                    if (rpcResponse == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if (rpcResponse.getResult() < 0) {
                        Misc.toast(rpcResponse.getMessage());
                    } else {
                        // The report sits in the data field of the RPC envelope and is parsed a
                        // second time, into VDInspectReport.
                        inspectReport = Utils.jsonToObj(rpcResponse.getData(), VDInspectReport.class);

                        if (inspectReport != null) {
                            bOk = true;
                            tv_platenumber.setText(inspectReport.getVehicleInfo().getPlatenumber());
                            tv_brand.setText(inspectReport.getVehicleInfo().getBrandInfo());
                            tv_inspect_company.setText(inspectReport.getInspect_company());
                            tv_inspector.setText(inspectReport.getInspector());
                            tv_inpect_time.setText(inspectReport.getInspect_time());

                            List<DataInspectItemReport> status1Items = new ArrayList<>();
                            List<DataInspectItemReport> status2Items = new ArrayList<>();
                            List<DataInspectItemReport> status3Items = new ArrayList<>();

                            // group items by the worst status of their sub-items
                            InspectItemSubStatusComparator subsComparator = new InspectItemSubStatusComparator();
                            for(VDInspectItem item : inspectReport.getInspectItems()) {
                                // Sorts each item's sub-items in place before the item is wrapped,
                                // so the list and the detail screen opened from it get them in the
                                // comparator's order.
                                Collections.sort(item.getItemSubs(), subsComparator);
                                // status starts at 0 and keeps the largest rs, so an item with no
                                // sub-items, or with only rs values of 0 or below, lands in
                                // status1. Example: rs values 1, 3, 2 give status 3 and
                                // status3Items; values 1, 2 give status 2 and status2Items.
                                int status = 0;
                                for(VDInspectItemSub itemSub : item.getItemSubs()) {
                                    if (itemSub.getRs() > status) {
                                        status = itemSub.getRs();
                                    }
                                }
                                if (status > 2) {
                                    status3Items.add(new DataInspectItemReport(item));
                                } else if (status > 1) {
                                    status2Items.add(new DataInspectItemReport(item));
                                } else {
                                    status1Items.add(new DataInspectItemReport(item));
                                }
                            }

                            // Groups go into the adapter worst first: status3, then status2, then
                            // status1. Empty groups are skipped and record no position. With 4
                            // status3 items added first, status2Position is read from getItemCount
                            // right after those 4 went in.
                            if (status3Items.size() > 0) {
                                status3Position = 0;
                                adapterInspectReportItem.addData(status3Items);
                            }
                            if (status2Items.size() > 0) {
                                status2Position = adapterInspectReportItem.getItemCount();
                                adapterInspectReportItem.addData(status2Items);
                            }
                            if (status1Items.size() > 0) {
                                status1Position = adapterInspectReportItem.getItemCount();
                                adapterInspectReportItem.addData(status1Items);
                            }
                        } else {
                            Misc.toast("数据解析失败");
                        }
                    }
                }

                if (!bOk) {
                    finish();
                }

                // Reached on each path of this callback, success or failure, so the loading dialog
                // opened before the request is closed once a reply is processed.
                Misc.closePDialog();
            }
        });

        // When sending failed, the dialog is closed here and inited is cleared, so a later
        // reconnect retries; otherwise the callback closes it.
        if (!bSent) {
            inited = false;
            Misc.closePDialog();
            Misc.toast("后台服务异常");
        }
    }

    /**
     * Asks the service to revoke the report for mRecordid. The server message is shown whatever
     * the result, and only a result of 0 or more closes the screen. A failed send closes the
     * dialog here instead of in the callback.
     */
    private void revokeInspectReport() {
        Misc.ProgressDialog(this, getString(R.string.progress_msg_saving));

        Map<String, Object> params = new HashMap<>(1);
        params.put("recordid", mRecordid);

        boolean bSent = ServiceHelper.sendRpcMessage(mService, "revoke_inspect_report", Utils.objToJson(params), new SmackRPCCallback() {
            @Override
            public void proccessMessage(String response) {
                if (TextUtils.isEmpty(response)) {
                    Misc.toast("连接服务器超时");
                } else {
                    RPCResponse rpcResponse = Utils.jsonToObj(response, RPCResponse.class);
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
        });

        if (!bSent) {
            Misc.closePDialog();
            Misc.toast("后台服务异常");
        }
    }

    /**
     * Precondition: inspectReport is non-null, which the next button checks before calling. The
     * push is requested only when the vehicle has an openid and bChanged is false; in every other
     * case a QR code ticket is fetched. The progress dialog opened after super runs is closed in
     * each onMain.
     */
    @Override
    protected  void  processSaveAndNext(final boolean bChanged) {
        super.processSaveAndNext(bChanged);

        Misc.ProgressDialog(this, "正在请求数据...");
        if (!TextUtils.isEmpty(inspectReport.getVehicleInfo().getOpenid()) && !bChanged) {
            Http.getRequest("http://push.example/wx/utils/sendMsg?p=report-" + mRecordid, new HttpCallback() {
                private String errorInfo;

                @Override
                public boolean onBackground(String responseBody) {
                    Logger.d(responseBody);
                    // Only a body exactly equal to success counts. A null body is reported as a
                    // timeout and any other text as a failed push, and errorInfo carries that text
                    // from onBackground to the toast in onMain.
                    if (responseBody == null) {
                        errorInfo = getString(R.string.request_server_timeout);
                        return false;
                    } else if (!"success".equals(responseBody)) {
                        errorInfo = "推送失败";
                        return false;
                    }

                    return true;
                }

                @Override
                public void onMain(boolean bSuccess) {
                    Misc.closePDialog();
                    if (!bSuccess) {
                        Misc.toast(errorInfo);
                    } else {
                        Misc.toast("推送成功");
                    }
                }
            });
        } else {
            Http.getRequest("http://qrcode.example/wx/wx/getqrcode/report/" + mRecordid, new HttpCallback() {
                private String errorInfo;

                @Override
                public boolean onBackground(String responseBody) {
                    Logger.d(responseBody);
                    boolean bOk = false;
                    if (responseBody == null) {
                        errorInfo = getString(R.string.request_server_timeout);
                    } else {
                        // Any non-null body starts as success but turns to failure when it does
                        // not parse, has a negative status or has empty data. wxTicket is then
                        // nulled, so onMain reads data only from a valid ticket.
                        bOk = true;
                        wxTicket = Utils.jsonToObj(responseBody, WXTicket.class);
                        if (wxTicket == null || wxTicket.status < 0 || TextUtils.isEmpty(wxTicket.data)) {
                            bOk = false;
                            errorInfo = "获取推送信息失败";
                            wxTicket = null;
                        }
                    }

                    return bOk;
                }

                @Override
                public void onMain(boolean bSuccess) {
                    Misc.closePDialog();
                    if (!bSuccess) {
                        Misc.toast(errorInfo);
                    } else {
                        // The ticket's data is used as the image address shown in the QR code
                        // dialog.
                        showQRCode(wxTicket.data);
                    }
                }
            });
        }
    }

    /**
     * Builds a cancelable dialog from dialog_show_qrcode and loads the image at qrurl into it
     * through the inherited loadImageToView.
     */
    private void showQRCode(String qrurl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_show_qrcode, null);
        ImageView iv_picture = (ImageView)dialogView.findViewById(R.id.iv_picture);
        loadImageToView(iv_picture, qrurl);
        builder.setView(dialogView);
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Returns true without calling super or adding items, so this screen's options menu stays
     * empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
