/*
 * Edits one material record passed in the "stuff" intent extra and saves it through the
 * "update_stuff" RPC. The form is pre-filled only when the record already has a positive id. The
 * part code can also be filled by a QR scan whose text arrives in onActivityResult. Saving copies
 * every field back into the record and shows a progress dialog. On success it returns the server's
 * copy as the result extra "stuff" and closes the screen; on a failure the screen stays open with
 * a toast.
 */
package com.qs.qserp.ui.vd;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lorlalin.domain.vd.VDStuff;
import com.qs.qserp.AppApplication;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;
import com.qs.qserp.ui.ActivityQRScanner;

public class ActivityStuffEditor extends BaseWorkActivity {
    /**
     * Request code used to start the scanner and to recognise its result in onActivityResult.
     */
    public final static int SCANNING_REQUEST_CODE=100;

    private EditText etSid;
    private EditText etStuffname;
    private EditText etNorm;
    private EditText etBrand;
    private EditText etQuality;
    private EditText etPrice;
    private EditText etMemo;

    private VDStuff stuff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stuff_editor);
        initToolbar();
        setTitle("材料录入");
        stuff=(VDStuff) getIntent().getSerializableExtra("stuff");
        etSid=findViewById(R.id.et_sid);
        etStuffname=findViewById(R.id.et_stuffname);
        etNorm=findViewById(R.id.et_norm);
        etBrand=findViewById(R.id.et_brand);
        etQuality=findViewById(R.id.et_quanlity);
        etPrice=findViewById(R.id.et_price);
        etMemo=findViewById(R.id.et_memo);

        initView();
        findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanQRCode();
            }
        });
    }

    private void initView(){
        // With no record, or an id of 0 or less, all fields stay empty as for a new entry.
        if(stuff==null||stuff.getId()<=0) return;
        etSid.setText(stuff.getSid());
        etStuffname.setText(stuff.getStuffname());
        etNorm.setText(stuff.getNorm());
        etBrand.setText(stuff.getBrand());
        // Zero or negative numbers are shown as an empty field rather than "0"; a price of 12.5
        // appears as "12.5".
        etQuality.setText(stuff.getQuanlity()>0?(stuff.getQuanlity()+""):"");
        etPrice.setText(stuff.getPrice()>0?(stuff.getPrice()+""):"");
        etMemo.setText(stuff.getMemo());
    }

    private void scanQRCode(){
        // When the camera permission is not granted yet, this call returns without starting the
        // scanner.
        if(!AppApplication.requestPermission(this, Manifest.permission.CAMERA, "应用需要相机权限，以拍摄作业照片", 1000)){
            return;
        }
        Intent rIntent = new Intent(this, ActivityQRScanner.class);
        rIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(rIntent, SCANNING_REQUEST_CODE);
    }

    @Override
    protected void processSaveAndNext(boolean next) {
        super.processSaveAndNext(next);
        // The part code is the only required field; the rest are saved as typed, with price and
        // quantity parsed by Utils.parseFloat.
        if(TextUtils.isEmpty(etSid.getText().toString())){
            Misc.toast("配件编码不能为空");
            return;
        }
        hideKeyboard(etSid);
        stuff.setSid(etSid.getText().toString());
        stuff.setStuffname(etStuffname.getText().toString());
        stuff.setBrand(etBrand.getText().toString());
        stuff.setNorm(etNorm.getText().toString());
        stuff.setPrice(Utils.parseFloat(etPrice.getText().toString()));
        stuff.setQuanlity(Utils.parseFloat(etQuality.getText().toString()));
        stuff.setMemo(etMemo.getText().toString());
        Misc.ProgressDialog(this,getString(R.string.progress_msg_saving));
        if(!ServiceHelper.sendRpcMessage(mService, "update_stuff", Utils.objToJson(stuff), new SmackRPCCallback() {
            @Override
            public void proccessMessage(String msg) {
                if (TextUtils.isEmpty(msg)) {
                    Misc.toast("连接服务器超时");
                } else {
                    RPCResponse resp = Utils.jsonToObj(msg, RPCResponse.class);
                    if (resp == null) {
                        Misc.toast(getString(R.string.error_server_data));
                    } else {
                        Misc.toast(resp.getMessage());
                        // The server message is shown whatever the result; only a non-negative
                        // result with a parsable record closes the screen.
                        if (resp.getResult() >= 0) {
                            // This local shadows the field and holds the server's copy, which is
                            // what the caller receives.
                            VDStuff stuff=Utils.jsonToObj(resp.getData(),VDStuff.class);
                            if(stuff==null){
                                Misc.toast(getString(R.string.error_data_error));
                            }else {
                                Intent intent = new Intent();
                                intent.putExtra("stuff", stuff);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }
                }
                // Runs after every reply path, so the dialog closes whether the save succeeded or
                // failed.
                Misc.closePDialog();
            }
        })){
            // A false return means nothing was sent and no callback will come, so the dialog is
            // closed here.
            Misc.closePDialog();
            Misc.toast("后台服务异常");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scanner result is used; its "result" extra replaces the part code.
        if(requestCode!=SCANNING_REQUEST_CODE) return ;
        if(resultCode!=RESULT_OK) return;
        etSid.setText(data.getStringExtra("result"));
    }

}
