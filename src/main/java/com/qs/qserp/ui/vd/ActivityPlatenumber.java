/*
 * Collects a plate number and plate type, typed in or returned from the scan screen, and looks the
 * vehicle up through the get_vehicle_info RPC. A successful reply goes to ActivityVehicleinfo, and
 * so does a blank record built from the entered values when no vehicle is found. When that screen
 * returns RESULT_OK, this one closes too. The isProcessing flag covers the span from sending the
 * request until its callback or a send failure resets it, so a second submit in between is
 * ignored.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorlalin.domain.base.ISEntry;
import com.lorlalin.domain.vd.VDVehicleInfo;
import com.qs.qserp.AppService;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;
import com.qs.qserp.ui.camera.PlateActivity;

import im.oncloud.cpad.platekeyboard.widgets.PlateEditText;

import java.util.HashMap;
import java.util.Map;

public class ActivityPlatenumber extends BaseWorkActivity {

    /**
     * Holds the plate from the launching intent or the scan result, and is overwritten with the
     * submitted text before each lookup.
     */
    private String mPlateNumber;
    /**
     * Key of the selected spinner entry at submit time. It is sent as the platetype parameter and
     * copied into a blank VDVehicleInfo when nothing is found.
     */
    private int plateType;
    private ImageView img_scan;

    private PlateEditText etPlatenumber;
    private Spinner spPlateType;
    private ArrayAdapter<ISEntry> adapterPlateType;
    /**
     * Raw type code string, used only to pick the spinner position.
     */
    private String platetypecode;

    private final int REQUEST_UPDATE_VEHICLEINFO = 101;
    private final int REQUEST_SCAN = 102;
    private boolean isProcessing = false;

/*
 ///////////////////////////////////////////////////////////////////////////////////////
    车牌号输入
 ///////////////////////////////////////////////////////////////////////////////////////
 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platenumber);
        initToolbar();
        setTitle("输入车牌号");
        mPlateNumber = getIntent().getStringExtra("platenumber");
        platetypecode = getIntent().getStringExtra("platetypecode");
        etPlatenumber = (PlateEditText) findViewById(R.id.et_platenumber);
        spPlateType = (Spinner) findViewById(R.id.plate_type);
        img_scan = (ImageView) findViewById(R.id.img_scan);
        etPlatenumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on the Done action or on action id -4; returning true consumes the event
                // so no other handling runs for it.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == -4) {
                    processSaveAndNext(true);
                    return true;
                }
                return false;
            }
        });

        spPlateType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the plate editor's type in step with the spinner using the entry's key; it
                // also fires for the setSelection calls below.
                etPlatenumber.setPlateType(adapterPlateType.getItem(position).getKey());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The spinner positions chosen below are indexes into this shared list.
        adapterPlateType = new ArrayAdapter<>(this, R.layout.spinner_dropdown_item_left, AppService.sInititem.getPlatetypelist());
        spPlateType.setAdapter(adapterPlateType);
        img_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityPlatenumber.this, PlateActivity.class);
                startActivityForResult(intent, REQUEST_SCAN);
            }
        });
        // Code 99 selects position 6 when the plate ends in F or D, and position 5 otherwise. Any
        // other code's parsed value is used directly as the position, so a platetypecode of "2"
        // selects index 2. With no plate passed in, position 1 is preselected.
        if (mPlateNumber != null) {
            etPlatenumber.setText(mPlateNumber);
            if (Utils.parseInt(platetypecode) == 99&&(mPlateNumber.endsWith("F")||mPlateNumber.endsWith("D"))) {
                spPlateType.setSelection(6);
            }else if(Utils.parseInt(platetypecode) == 99&&!(mPlateNumber.endsWith("F")||mPlateNumber.endsWith("D"))){
                spPlateType.setSelection(5);
            }else{
                spPlateType.setSelection(Utils.parseInt(platetypecode));
            }
        }else {
            spPlateType.setSelection(1);
        }
    }

    @Override
    protected void processSaveAndNext(boolean isNext) {
        String s = etPlatenumber.getText().toString();
        // Text under 7 characters is rejected before the busy check, so it only refocuses the
        // field and never sends a request.
        if (s.length() < 7) {
            Misc.toast("车牌号至少6位");
            etPlatenumber.requestFocus();
        } else {
            // Drops repeat submits while a lookup is pending.
            if (isProcessing) return;
            isProcessing = true;
            Misc.ProgressDialog(this, getString(R.string.progress_msg_loading));

            mPlateNumber = s;
            // The type is read from the spinner, not from platetypecode, so a manual spinner
            // change wins over the passed-in code.
            plateType = ((ISEntry) spPlateType.getSelectedItem()).getKey();
            Map<String, String> params = new HashMap<>(2);
            params.put("platenumber", mPlateNumber);
            params.put("platetype", "" + plateType);
            boolean result = ServiceHelper.sendRpcMessage(mService, "get_vehicle_info", params, new SmackRPCCallback() {
                @Override
                public void proccessMessage(String message) {
                    VDVehicleInfo vi = null;
                    boolean success = true;
                    if (TextUtils.isEmpty(message)) {
                        Misc.toast("连接服务器超时");
                        success = false;
                    } else {
                        RPCResponse response = Utils.jsonToObj(message, RPCResponse.class);
                        if (response == null) {
                            Misc.toast(getString(R.string.error_server_data));
                            success = false;
                        } else if (response.getResult() >= 0) {
                            vi = Utils.jsonToObj(response.getData(), VDVehicleInfo.class);
                            // If the data does not parse or has a vehicleid below 1, a new record
                            // is prefilled with the submitted plate and type, and the next screen
                            // opens with it.
                            if (vi == null || vi.getVehicleid() < 1) {
                                vi = new VDVehicleInfo();
                                vi.setPlatenumber(mPlateNumber);
                                vi.setPlatetypecode(plateType);
                            }
                        } else {
                            Misc.toast(response.getMessage());
                            success = false;
                        }
                    }
                    if (success) {
                        Intent intent = new Intent(ActivityPlatenumber.this, ActivityVehicleinfo.class);
                        intent.putExtra("vehicleinfo", vi);
                        startActivityForResult(intent, REQUEST_UPDATE_VEHICLEINFO);
                    } else {
                        etPlatenumber.requestFocus();
                    }
                    // The dialog is closed and the flag cleared on every callback path, after the
                    // next screen has been started on success.
                    Misc.closePDialog();
                    isProcessing = false;
                }
            });
            // A false return means the request was not handed over, so the dialog and flag are
            // reset here rather than in the callback.
            if (!result) {
                Misc.toast("后台服务异常");
                Misc.closePDialog();
                isProcessing = false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_UPDATE_VEHICLEINFO) {
            // Once vehicle info is saved, this screen closes as well.
            if (resultCode == RESULT_OK)
                finish();
        }else if(requestCode == REQUEST_SCAN){
            if (resultCode == RESULT_OK) {
                // Applies the scanned plate and type with the same spinner rules as onCreate; data
                // is read without a null check, so a RESULT_OK reply must carry an Intent.
                mPlateNumber = data.getStringExtra("platenumber");
                platetypecode = data.getStringExtra("platetypecode");
                if (mPlateNumber != null) {
                    etPlatenumber.setText(mPlateNumber);
                    if (Utils.parseInt(platetypecode) == 99&&(mPlateNumber.endsWith("F")||mPlateNumber.endsWith("D"))) {
                        spPlateType.setSelection(6);
                    }else if(Utils.parseInt(platetypecode) == 99&&!(mPlateNumber.endsWith("F")||mPlateNumber.endsWith("D"))){
                        spPlateType.setSelection(5);
                    }else{
                        spPlateType.setSelection(Utils.parseInt(platetypecode));
                    }
                }else {
                    spPlateType.setSelection(1);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
