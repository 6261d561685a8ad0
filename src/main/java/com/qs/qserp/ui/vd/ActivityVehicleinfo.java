/*
 * Edits the vehicle and owner fields of one reception and saves them as an inspect record over the
 * RPC service. The data comes either ready from the intent or, given only a record id, from
 * get_inspect_record once the service connects; both paths end in initView, which fills the
 * widgets from vehicleInfo. The brand and series are picked in ActivityVehicleModelSelector and
 * written back in onActivityResult. processSaveAndNext copies the widgets back into vehicleInfo,
 * wraps it with the memo in a VDAddInspectRecord, and closes the screen only on a non-negative
 * server result.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorlalin.domain.base.ISEntry;
import com.lorlalin.domain.vd.VDAddInspectRecord;
import com.lorlalin.domain.vd.VDVehicleInfo;
import com.lorlalin.domain.vd.VehicleBrandItem;
import com.lorlalin.domain.vd.VehicleSeriesItem;
import com.qs.qserp.AppService;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.FueltypeAdapter;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Vehicle and owner data of a reception (接车). Started with "vehicleinfo" (ActivityPlatenumber, a new
 * reception: recordid 0) or with "recordid" of an existing record (ActivityAcceptDetail,
 * ActivityInspectItem), whose data is loaded with get_inspect_record. "editable" false shows it
 * read-only. Saving sends VDAddInspectRecord as add_inspect_record (recordid 0: the vehicle is
 * received into the shop) or update_inspect_record, and returns RESULT_OK with the saved
 * "vehicleinfo".
 */
public class ActivityVehicleinfo extends BaseWorkActivity {

    /**
     * Marks the model selector's result so onActivityResult can tell it from results that go to
     * the base class.
     */
    private final int REQUEST_SELECT_MODEL = 103;

    private TextView tvPlatenumber;
    private TextView tvBrand;
    private EditText etVin;
    private EditText etMiles;
    private Spinner spFueltype;
    private EditText etUsername;
    private EditText etUserphone;
    private RadioGroup rgGender;
    private EditText etMemo;

    private FueltypeAdapter fueltypeAdapter;
    /**
     * Fuel type names, in the same order as the spinner rows, so indexOf on a name gives its
     * spinner position.
     */
    private List<String> fueltypes = new ArrayList<>();

    /**
     * Null until it comes from the intent or from loadRecord; the brand click and save both do
     * nothing while it is null.
     */
    private VDVehicleInfo vehicleInfo;
    /**
     * Reception memo; only loadRecord sets it, so a new reception starts with an empty memo field.
     */
    private String memo = "";
    /**
     * Blocks a second save while a request is pending; it is reset in the reply callback or when
     * the request could not be sent.
     */
    private boolean isProcessing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_info);
        initToolbar();
        setTitle("车辆信息");
        // Inherited flag; a caller that passes no "editable" extra gets an editable screen.
        editable = getIntent().getBooleanExtra("editable", true);
        vehicleInfo = (VDVehicleInfo) getIntent().getSerializableExtra("vehicleinfo");

        tvPlatenumber = findViewById(R.id.tv_platenumber);
        tvBrand = findViewById(R.id.tv_brand);
        etVin = findViewById(R.id.et_vin);
        etMiles = findViewById(R.id.et_miles);
        spFueltype = findViewById(R.id.sp_fueltype);
        etUsername = findViewById(R.id.et_username);
        etUserphone = findViewById(R.id.et_userphone);
        rgGender = findViewById(R.id.rg_gender);
        etMemo = findViewById(R.id.et_memo);

        // Fuel types in key order ("1" 汽油, "2" 柴油 ...); the vehicle keeps the name.
        fueltypes.addAll(new TreeMap<>(AppService.sInititem.getFueltypelist()).values());
        fueltypeAdapter = new FueltypeAdapter(this);
        fueltypeAdapter.setDatas(fueltypes);
        spFueltype.setAdapter(fueltypeAdapter);

        tvBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the record is loaded there is no brand to pass, so the picker is not
                // opened.
                if (vehicleInfo == null) return;
                Intent intent = new Intent(ActivityVehicleinfo.this, ActivityVehicleModelSelector.class);
                intent.putExtra("brand", vehicleInfo.getBrandItem());
                intent.putExtra("series", vehicleInfo.getSeriesItem());
                startActivityForResult(intent, REQUEST_SELECT_MODEL);
            }
        });

        // Each radio button is disabled separately, because setEnabled on a RadioGroup does not
        // reach its children.
        if (!editable) {
            tvBrand.setEnabled(false);
            etVin.setEnabled(false);
            etMiles.setEnabled(false);
            spFueltype.setEnabled(false);
            etUsername.setEnabled(false);
            etUserphone.setEnabled(false);
            for (int i = 0; i < rgGender.getChildCount(); i++) {
                rgGender.getChildAt(i).setEnabled(false);
            }
            etMemo.setEnabled(false);
        }

        // With intent data the form is filled at once; with a record id above 0 it stays empty
        // until onServiceConnected loads it; with neither there is nothing to edit, so the screen
        // closes.
        if (vehicleInfo != null) {
            initView();
        } else if (mRecordid < 1) {
            Misc.toast("未指定车辆");
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_next).setVisible(false);
        menu.findItem(R.id.action_save).setVisible(editable);
        return true;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // onServiceConnected can run more than once, for example after a service reconnect; the
        // flag keeps the record from being loaded again and overwriting edits.
        if (inited) return;
        inited = true;
        // An existing record is loaded once; a new reception already has its data.
        if (vehicleInfo == null && mRecordid > 0) {
            loadRecord();
        }
    }

    private void initView() {
        String plate = vehicleInfo.getPlatenumber();
        // Each plate type whose key equals the vehicle's plate type code is appended in brackets
        // after the number; with no match the plain plate number is shown.
        for (ISEntry entry : AppService.sInititem.getPlatetypelist()) {
            if (entry.getKey() == vehicleInfo.getPlatetypecode()) {
                plate = plate + "  (" + entry + ")";
            }
        }
        tvPlatenumber.setText(plate);
        tvBrand.setText(vehicleInfo.getBrandInfo());
        etVin.setText(vehicleInfo.getVin());
        // A mileage of 0 or less leaves the field empty instead of showing "0".
        etMiles.setText(vehicleInfo.getMiles() > 0 ? "" + vehicleInfo.getMiles() : "");
        int fuel = fueltypes.indexOf(vehicleInfo.getFueltype());
        // A fuel name that is not in the list, such as an empty one, selects row 0, and saving
        // then stores that first name.
        spFueltype.setSelection(fuel > -1 ? fuel : 0);
        etUsername.setText(vehicleInfo.getUsername());
        etUserphone.setText(vehicleInfo.getUserphone());
        // Gender 1 checks male and 2 checks female; any other value leaves both unchecked, which a
        // save writes back as 0.
        if (vehicleInfo.getUsergender() == 1) {
            rgGender.check(R.id.rb_male);
        } else if (vehicleInfo.getUsergender() == 2) {
            rgGender.check(R.id.rb_female);
        }
        etMemo.setText(memo);
    }

    private void loadRecord() {
        Misc.ProgressDialog(this, getString(R.string.progress_msg_loading));
        Map<String, String> params = new HashMap<>(1);
        params.put("recordid", "" + mRecordid);
        // sendRpcMessage returning false means the request was not sent and no callback will come,
        // so the else branch closes the dialog and the screen.
        if (!ServiceHelper.sendRpcMessage(mService, "get_inspect_record", params, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String message) {
                Misc.closePDialog();
                VDAddInspectRecord record = null;
                // An empty reply is treated as a timeout.
                if (TextUtils.isEmpty(message)) {
                    Misc.toast("连接服务器超时");
                } else {
                    RPCResponse response = Utils.jsonToObj(message, RPCResponse.class);
                    if (response == null) {
                        Misc.toast(getString(R.string.error_server_data));
                    } else if (response.getResult() >= 0) {
                        record = Utils.jsonToObj(response.getData(), VDAddInspectRecord.class);
                        if (record == null || record.getVehicleInfo() == null) {
                            record = null;
                            Misc.toast(getString(R.string.error_data_error));
                        }
                    } else {
                        Misc.toast(response.getMessage());
                    }
                }
                // Without the record there is nothing to show or save.
                if (record == null) {
                    finish();
                    return;
                }
                vehicleInfo = record.getVehicleInfo();
                memo = record.getMemo_receive();
                initView();
            }
        })) {
            Misc.closePDialog();
            Misc.toast("后台服务异常");
            finish();
        }
    }

    @Override
    protected void processSaveAndNext(boolean isNext) {
        // Saving is refused when read-only, before data is loaded, or while a save is pending.
        if (!editable || vehicleInfo == null || isProcessing) return;
        // A brand with brandid 1 or more is required; the series is not checked.
        if (vehicleInfo.getBrandItem() == null || vehicleInfo.getBrandItem().brandid < 1) {
            Misc.toast("请选择车辆品牌");
            return;
        }
        hideKeyboard(etMemo);
        // The VIN is trimmed and upper-cased, so " lsv123 " is stored as "LSV123".
        vehicleInfo.setVin(etVin.getText().toString().trim().toUpperCase());
        vehicleInfo.setMiles(Utils.parseInt(etMiles.getText().toString()));
        vehicleInfo.setFueltype(spFueltype.getSelectedItem() == null ? "" : (String) spFueltype.getSelectedItem());
        vehicleInfo.setUsername(etUsername.getText().toString().trim());
        vehicleInfo.setUserphone(etUserphone.getText().toString().trim());
        int checked = rgGender.getCheckedRadioButtonId();
        // Maps the checked button back to the codes initView reads: male 1, female 2, none 0.
        vehicleInfo.setUsergender(checked == R.id.rb_male ? 1 : checked == R.id.rb_female ? 2 : 0);
        // mRecordid is 0 for a new reception, which the server call below relies on to choose add
        // over update.
        vehicleInfo.setRecordid(mRecordid);

        VDAddInspectRecord record = new VDAddInspectRecord();
        record.setRecord_id(mRecordid);
        record.setVehicleInfo(vehicleInfo);
        record.setMemo_receive(etMemo.getText().toString().trim());

        isProcessing = true;
        Misc.ProgressDialog(this, getString(R.string.progress_msg_saving));
        // A record id above 0 updates the existing record; otherwise a new one is added.
        String method = mRecordid > 0 ? "update_inspect_record" : "add_inspect_record";
        if (!ServiceHelper.sendRpcMessage(mService, method, Utils.objToJson(record), new SmackRPCCallback() {
            @Override
            public void proccessMessage(String message) {
                Misc.closePDialog();
                isProcessing = false;
                if (TextUtils.isEmpty(message)) {
                    Misc.toast("连接服务器超时");
                    return;
                }
                RPCResponse response = Utils.jsonToObj(message, RPCResponse.class);
                if (response == null) {
                    Misc.toast(getString(R.string.error_server_data));
                    return;
                }
                // The server message is shown on success and on failure alike; after a failure the
                // screen stays open so the user can save again.
                Misc.toast(response.getMessage());
                if (response.getResult() >= 0) {
                    VDAddInspectRecord saved = Utils.jsonToObj(response.getData(), VDAddInspectRecord.class);
                    Intent intent = new Intent();
                    // The server's saved copy is returned when its reply parses to a record with
                    // vehicle info; otherwise the locally edited vehicleInfo is returned.
                    intent.putExtra("vehicleinfo", saved != null && saved.getVehicleInfo() != null ? saved.getVehicleInfo() : vehicleInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        })) {
            // The request was not sent, so no callback will reset the flag; it is reset here so
            // saving can be retried.
            Misc.closePDialog();
            isProcessing = false;
            Misc.toast("后台服务异常");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the model selector's result is handled here; every other request code goes to the
        // base class.
        if (requestCode == REQUEST_SELECT_MODEL) {
            if (resultCode == RESULT_OK && data != null) {
                VehicleBrandItem brand = (VehicleBrandItem) data.getSerializableExtra("brand");
                // A result without a brand (the selector's header row) leaves the model as it was.
                if (brand != null) {
                    vehicleInfo.setBrandItem(brand);
                    vehicleInfo.setSeriesItem((VehicleSeriesItem) data.getSerializableExtra("series"));
                    tvBrand.setText(vehicleInfo.getBrandInfo());
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
