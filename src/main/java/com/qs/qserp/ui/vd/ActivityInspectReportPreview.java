/*
 * Previews an inspection report before it is generated: onCreate binds the views and loads the
 * report page for mRecordid into a web view, and the next button asks the service to generate the
 * report. On success, the activity opens ActivityInspectReport for the same record, returns
 * RESULT_OK to its caller and finishes.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlalin.domain.vd.VDInspectItem;
import com.lorlalin.domain.vd.VDVehicleInfo;
import com.qs.qserp.AppApplication;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterReportPreviewItem;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// 检测报告预览
public class ActivityInspectReportPreview extends BaseWorkActivity {
    private TextView tv_platenumber;
    private TextView tv_miles;
    private TextView tv_inspector;
    private RecyclerView rv_inspect_result;
    private WebView web_content;

    private VDVehicleInfo vehicleInfo;
    private ArrayList<VDInspectItem> inspectItems;
    private AdapterReportPreviewItem adapterReportPreviewItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_report_preview);

        initToolbar();
        setTitle("预览报告");

        tv_platenumber = (TextView) findViewById(R.id.tv_platenumber);
        tv_miles = (TextView) findViewById(R.id.tv_miles);
        tv_inspector = (TextView) findViewById(R.id.tv_inspector);
        rv_inspect_result = (RecyclerView) findViewById(R.id.rv_inspect_result);
        web_content = (WebView) findViewById(R.id.web_content);

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processSaveAndNext(true);
            }
        });

        web_content.loadUrl(AppApplication.URL_INSPECT_REPORT + mRecordid);
    }

    /**
     * Left empty and without the super call, so no data is requested when the service connects and
     * the screen shows only the web page.
     */
    @Override
    protected void onServiceConnected() {

    }

    /**
     * The next button always passes true here. The server message is shown for any parsed reply,
     * and only a result of 0 or more moves on to the report screen, so a negative result leaves
     * the preview open for another try.
     */
    @Override
    protected  void  processSaveAndNext(final boolean bChanged) {
        super.processSaveAndNext(bChanged);

        Misc.ProgressDialog(this, getString(R.string.progress_msg_saving));

        Map<String, Object> params = new HashMap<>(1);
        params.put("recordid", mRecordid);

        boolean bSent = ServiceHelper.sendRpcMessage(mService, "generate_inspect_report", Utils.objToJson(params), new SmackRPCCallback() {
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
                                Intent intent = new Intent(ActivityInspectReportPreview.this, ActivityInspectReport.class);
                                intent.putExtra("recordid", mRecordid);
                                startActivity(intent);
                                setResult(RESULT_OK);
                                finish();
                        }
                    }
                }
                Misc.closePDialog();
            }
        });

        // When the message could not be sent, the progress dialog opened above is closed here and
        // the preview stays open.
        if (!bSent) {
            Misc.closePDialog();
            Misc.toast("后台服务异常");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
