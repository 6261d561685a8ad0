package com.qs.qserp.ui.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorlalin.domain.base.ISEntry;
import com.qs.qserp.AppApplication;
import com.qs.qserp.AppService;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.entity.AppConst;
import com.qs.qserp.ui.BaseToolbarActivity;
import com.qs.qserp.ui.vd.ActivityPlatenumber;

/**
 * Plate scan: the camera preview with the plate frame (PlateSurfaceView). Reading the plate from
 * the picture is a device feature that is not available here, so the user types or corrects the
 * plate and its type below the preview and confirms it. The plate goes back as "platenumber" and
 * "platetypecode" (Strings, the type's key) — or, when started with type 101 (from the reception
 * list), on to ActivityPlatenumber with the same extras.
 */
public class PlateActivity extends BaseToolbarActivity {
    public static final int TYPE_NEW_RECEPTION = 101;

    private EditText etPlate;
    private Spinner spPlatetype;
    private ArrayAdapter<ISEntry> plateTypeAdapter;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plate);
        initToolbar();
        setTitle("扫描车牌");
        type = getIntent().getIntExtra("type", 0);

        PlateSurfaceView surfaceView = findViewById(R.id.plate_surface);
        // A plate-shaped frame, 300dp wide, about 3.2 : 1.
        int maskWidth = Misc.dipToPix(this, 300);
        surfaceView.setMaskSize(maskWidth, maskWidth * 10 / 32);

        etPlate = findViewById(R.id.et_plate);
        spPlatetype = findViewById(R.id.sp_platetype);
        plateTypeAdapter = new ArrayAdapter<>(this, R.layout.spinner_dropdown_item_left, AppService.sInititem.getPlatetypelist());
        spPlatetype.setAdapter(plateTypeAdapter);
        if (plateTypeAdapter.getCount() > 1) {
            spPlatetype.setSelection(1);
        }

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        etPlate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                confirm();
                return true;
            }
        });

        AppApplication.requestPermission(this, Manifest.permission.CAMERA, "应用需要相机权限，以扫描车牌", AppConst.REQUEST_PERMISSION_CAMERA);
    }

    private void confirm() {
        String plate = etPlate.getText().toString().trim().toUpperCase();
        if (plate.isEmpty()) {
            Misc.toast("请输入车牌号");
            etPlate.requestFocus();
            return;
        }
        ISEntry plateType = (ISEntry) spPlatetype.getSelectedItem();
        Intent intent = new Intent();
        intent.putExtra("platenumber", plate);
        intent.putExtra("platetypecode", "" + (plateType == null ? 1 : plateType.getKey()));
        if (type == TYPE_NEW_RECEPTION) {
            intent.setClass(this, ActivityPlatenumber.class);
            startActivity(intent);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The preview opened before the grant without a camera: open it again.
        if (requestCode == AppConst.REQUEST_PERMISSION_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }
}
