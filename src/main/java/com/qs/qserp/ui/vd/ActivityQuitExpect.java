/*
 * Screen for returning an issued material: it shows the goods row passed in by the caller, lets
 * the user pick a storage location from a side drawer and sends the return to the server. Tapping
 * the location field fills the drawer with a QuitExpectFragment, and a FilterBean event on the
 * RxBus closes the drawer and stores the chosen ids. Submitting builds a depot record from those
 * ids, the vehicle and reception ids and the typed reason, then calls the hand_back_record_goods
 * RPC. The location ids stay 0 until such an event arrives, so a submit before picking sends
 * zeros.
 */
package com.qs.qserp.ui.vd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.lorlalin.domain.erp.ERPDepotPosition;
import com.lorlalin.domain.erp.ERPIODepot;
import com.lorlalin.domain.erp.ERPIODepotGoods;
import com.qs.qserp.AppService;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Constant;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.MsgEvent;
import com.qs.qserp.Utils.RxBus;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.FilterBean;
import com.qs.qserp.model.vd.ERPGoodsSnpList;
import com.qs.qserp.model.vd.RPCResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ActivityQuitExpect extends BaseWorkActivity {
    /**
     * Subscription made in initRxBus; onDestroy disposes it so no bus events reach this screen
     * after it ends.
     */
    Disposable subscribe;
    /**
     * Goods row being returned; its snp id seeds the drawer fragment and the whole object is sent
     * as the goods snapshot.
     */
    private ERPGoodsSnpList.ERPGoodsSnp erpGoodsSnp;
    private FrameLayout mDrawerContent;
    private DrawerLayout mDrawerLayout;
    private TextView txtNumber;
    private TextView txtLocation;
    private TextView txtPerson;
    private TextView txtSubmit;
    private TextView txtName;
    private TextView txtSn;
    private int sup_id;
    /**
     * Location id, name and depot id picked in the drawer; only the RxBus handler sets them.
     */
    private int mId;
    private String mName;
    private int depotId;
    private EditText edtReason;
    private int recordid;
    private int vehicle_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_quit_expect);
        initToolbar();
        setTitle("退料");
        // The caller must supply this extra, because it is dereferenced below without a null
        // check.
        erpGoodsSnp = (ERPGoodsSnpList.ERPGoodsSnp) getIntent().getSerializableExtra("ERPGoodsSnp");
        // Both ids default to 0 when the caller omits them and are forwarded to the RPC unchanged.
        vehicle_id = getIntent().getIntExtra("vehicle_id", 0);
        recordid = getIntent().getIntExtra("recordid", 0);
        txtName = findViewById(R.id.txt_name);
        txtSn = findViewById(R.id.txt_sn);
        mDrawerContent = findViewById(R.id.drawer_content);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        txtLocation = findViewById(R.id.txt_location);
        txtNumber = findViewById(R.id.txt_number);
        txtPerson = findViewById(R.id.txt_person);
        txtSubmit = findViewById(R.id.txt_submit);
        edtReason = findViewById(R.id.edt_reason);
        txtName.setText(erpGoodsSnp.getName());
        txtSn.setText(erpGoodsSnp.getEncode());
        txtNumber.setText("可退数量:" + erpGoodsSnp.getCount());
        txtPerson.setText(AppService.sInititem.getSurname());
        txtLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(mDrawerContent);
                sup_id = erpGoodsSnp.getSnp_id();
                // The drawer content is replaced on every tap, so each opening starts a fresh
                // QuitExpectFragment.
                initView(sup_id);
            }
        });
        txtPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initBack();

            }
        });
        initRxBus();
    }

    private void initRxBus() {
        // Receives every MsgEvent on the shared bus on the main thread, which the handler needs
        // because it changes views.
        subscribe = RxBus.getInstance().register(MsgEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MsgEvent>() {
            @Override
            public void accept(MsgEvent msgEvent) throws Exception {
                // Other payload types are ignored; any FilterBean, whoever posts it, is taken as
                // the drawer's location choice.
                if (msgEvent.getData() instanceof FilterBean) {
                    mDrawerLayout.closeDrawer(mDrawerContent);
                    FilterBean filterBean = (FilterBean) msgEvent.getData();
                    mName = filterBean.name;
                    mId = filterBean.categoryId;
                    depotId = filterBean.depotId;
                    txtLocation.setText(mName);
                }
            }
        });
    }

    /**
     * Builds one return record holding a single goods line and sends it; a result of 0 or more
     * sets RESULT_OK, tells REFRESH_MATERIAL listeners to reload and closes the screen.
     */
    private void initBack() {
        ERPIODepot depot = new ERPIODepot();
        ERPIODepotGoods goods = new ERPIODepotGoods();
        final ERPDepotPosition position = new ERPDepotPosition();
        depot.setOperator(AppService.sInititem.getUserid());
        depot.setCompany_id(Integer.valueOf(Constant.COMPANY_ID));
        depot.setMemo(edtReason.getText().toString());
        depot.setVehicle_id(vehicle_id);//车牌ID
        depot.setReception_id(recordid);//接待流水ID
        position.setId(mId);//仓位
        position.setDepot_id(depotId);//仓库id
        goods.setId(mId);
        goods.setIo_depot_id(depotId);
        goods.setDepotPosition(position);
        goods.setGoodsSnp(erpGoodsSnp);
        depot.addIoDepotGoods(goods);
        // The dialog is closed in the callback, or straight away below if the message never
        // reached the service.
        Misc.ProgressDialog(this, getString(R.string.progress_msg_saving));
        if (!ServiceHelper.sendRpcMessage(mService, "hand_back_record_goods", Utils.objToJson(depot), new SmackRPCCallback() {
            @Override
            public void proccessMessage(String message) {
                // An empty reply is treated as a server timeout.
                if (TextUtils.isEmpty(message)) {
                    Misc.toast("连接服务器超时");
                } else {
                    RPCResponse rpcResponse = Utils.jsonToObj(message, RPCResponse.class);
                    if (rpcResponse == null) {
                        Misc.toast(getString(R.string.error_server_data));
                    } else {
                        // The server message is shown whatever the result; a negative result keeps
                        // the screen open for another try.
                        Misc.toast(rpcResponse.getMessage());
                        if (rpcResponse.getResult() >= 0) {
                            setResult(RESULT_OK);
                            RxBus.getInstance().post(new MsgEvent<>(Constant.REFRESH_MATERIAL, Constant.REFRESH_MATERIAL,"add"));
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

    /**
     * Hands the goods snp id and the reception id to the fragment through its arguments bundle.
     */
    private void initView(int sup_id) {
        Fragment fragment = new QuitExpectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("snp_id", sup_id);
        bundle.putInt("recordid", recordid);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.drawer_content, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
        super.onDestroy();
    }
}
