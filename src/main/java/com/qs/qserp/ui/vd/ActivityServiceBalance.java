/*
 * Shows and commits the checkout of one service record. When the background service first
 * connects, the screen requests the balance for mRecordid. On success it stores the balance in
 * mServiceBalance, and initView fills in the total, the memo and one radio button per pay type.
 * The save button maps the checked button back to its pay type, copies the proceeds and memo into
 * the same balance object and sends it back. A non-negative result closes the screen, and each
 * request's progress dialog is closed on every reply path and also when sending fails.
 */
package com.qs.qserp.ui.vd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorlalin.domain.erp.ERPPayType;
import com.lorlalin.domain.erp.ERPServiceBalance;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;

import java.util.HashMap;
import java.util.Map;

public class ActivityServiceBalance extends BaseWorkActivity {
    /**
     * Set only by a successful get_service_balance reply and null until then; initView and the
     * commit path both read it.
     */
    private ERPServiceBalance mServiceBalance;
    private TextView tv_totalPrice;
    private EditText et_memo;
    private RadioGroup rg_pay_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_balance);
        initToolbar();
        setTitle("结账");

        tv_totalPrice = findViewById(R.id.tv_totalPrice);
        et_memo = findViewById(R.id.et_memo);
        rg_pay_type = findViewById(R.id.rg_pay_type);

        // The layout's own button drives saving, which is why the toolbar save item is hidden in
        // onCreateOptionsMenu.
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processSaveAndNext(true);
            }
        });
    }

    /**
     * Called only after the balance has arrived, so mServiceBalance is non-null here; each call
     * appends buttons and does not clear earlier ones.
     */
    private void initView() {
        tv_totalPrice.setText(""+mServiceBalance.getTotal_price());
        et_memo.setText(mServiceBalance.getMemo());
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < mServiceBalance.getPayTypes().size(); i++) {
            ERPPayType payType = mServiceBalance.getPayTypes().get(i);
            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.view_radiobutton_paytype, rg_pay_type, false);
            // Button ids follow list order: the pay type at index 2 gets R.id.radio_sta + 2, and
            // processSaveAndNext subtracts radio_sta again to find that list entry.
            radioButton.setId(R.id.radio_sta+i);
            radioButton.setText(payType.getName());
            rg_pay_type.addView(radioButton);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem actionSave = menu.findItem(R.id.action_save);
        actionSave.setVisible(false);
        return true;
    }

    @Override
    protected void processSaveAndNext(boolean single) {
        super.processSaveAndNext(single);
        int checkedRadioButtonId = rg_pay_type.getCheckedRadioButtonId();
        // button ids are offset from R.id.radio_sta by the pay type index
        int payTypeIndex = checkedRadioButtonId - R.id.radio_sta;
        // With nothing checked, getCheckedRadioButtonId returns -1, so the index is negative and
        // no request goes out. Before the balance loads there are no buttons, so this check also
        // returns before mServiceBalance is touched.
        if(payTypeIndex < 0){
            Misc.toast("请选择支付方式");
            return;
        }

        // Proceeds are always set to the full total, since the screen has no field for a different
        // amount.
        mServiceBalance.setProcceds(mServiceBalance.getTotal_price());
        mServiceBalance.setMemo(et_memo.getText().toString());
        mServiceBalance.setPayType(mServiceBalance.getPayTypes().get(payTypeIndex));

        Misc.ProgressDialog(this, getString(R.string.progress_msg_loading));
        // A false return means the request never left, so the dialog is closed here rather than in
        // the callback.
        if (!ServiceHelper.sendRpcMessage(mService, "commit_service_balance", Utils.objToJson(mServiceBalance), new SmackRPCCallback() {
            @Override
            public void proccessMessage(final String msg) {
                if (TextUtils.isEmpty(msg)) {
                    Misc.toast("连接服务器超时");
                } else {
                    RPCResponse rpcResponse = Utils.jsonToObj(msg, RPCResponse.class);
                    if (rpcResponse == null) {
                        Misc.toast(getString(R.string.error_server_data));
                    } else {
                        Misc.toast(rpcResponse.getMessage());
                        // A negative result keeps the screen open after showing the server
                        // message; zero or above counts as committed.
                        if (rpcResponse.getResult() >= 0) {
                            finish();
                        }
                    }
                }

                Misc.closePDialog();
            }
        })) {
            Misc.toast("请求服务失败");
            Misc.closePDialog();
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        if (inited) return;
        inited = true;

        Misc.ProgressDialog(this, getString(R.string.progress_msg_loading));
        Map<String, String> para = new HashMap<>(3);
        para.put("recordid", String.valueOf(mRecordid));
        if (!ServiceHelper.sendRpcMessage(mService, "get_service_balance", para, new SmackRPCCallback() {
            @Override
            public void proccessMessage(final String msg) {
                ERPServiceBalance balance = null;
                // err stays true unless every step succeeds: a non-empty reply, a parsed envelope,
                // a non-negative result and a parsed balance. Any failure only shows a toast and
                // leaves the view unfilled.
                boolean err = true;
                if (TextUtils.isEmpty(msg)) {
                    Misc.toast("连接服务器超时");
                } else {
                    RPCResponse rpcResponse = Utils.jsonToObj(msg, RPCResponse.class);
                    if (rpcResponse == null) {
                        Misc.toast(getString(R.string.error_server_data));
                    } else if (rpcResponse.getResult() < 0) {
                        Misc.toast(rpcResponse.getMessage());
                    } else {
                        balance = Utils.jsonToObj(rpcResponse.getData(), ERPServiceBalance.class);
                        if (balance == null) {
                            Misc.toast("未获取到结账信息");
                        } else
                            err = false;
                    }
                }

                if (!err) {
                    mServiceBalance = balance;
                    initView();
                }

                Misc.closePDialog();
            }
        })) {
            Misc.toast("后台服务异常");
            Misc.closePDialog();
        }
    }
}
