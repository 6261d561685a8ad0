package com.qs.qserp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;

/**
 * Stands for the camera QR-code scanner (decoding a code from the camera is a device feature): the
 * user types or confirms the code, which goes back as the "result" extra with RESULT_OK. Back gives
 * RESULT_CANCELED.
 */
public class ActivityQRScanner extends BaseToolbarActivity {

    private EditText etCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);
        initToolbar();
        setTitle("扫码");
        etCode = findViewById(R.id.et_code);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Misc.toast("未识别到编码");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("result", code);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
