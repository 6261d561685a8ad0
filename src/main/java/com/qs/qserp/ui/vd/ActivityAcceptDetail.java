/*
 * Shows one service record's progress as a set of step cards, and lets the user open each step's
 * screen or commit the bill from here. The VDRecord that arrives in the launching intent supplies
 * the id and plate number for every navigation intent. When the service connects, or on
 * swipe-to-refresh, loadRecordDatas asks for "get_vehicle_flow_info". On success it stores the
 * ERPVehicleFlowInfo, then runs initView for texts and colours and updateStatus for button
 * visibility. Several handlers read mVehicleInfo, so they depend on at least one load having
 * finished.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorlalin.domain.erp.ERPVehicleFlowInfo;
import com.lorlalin.domain.vd.VDRecord;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.ERPServiceList;
import com.qs.qserp.model.vd.RPCResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * View references are bound once in onCreate. Visibility and styling change only in initView and
 * updateStatus, both driven by the loaded flow status.
 */
public class ActivityAcceptDetail extends BaseWorkActivity {
    private TextView txt_asked;
    private TextView txt_operator;
    private TextView txt_write;
    private TextView txt_jianche;
    private TextView btn_chejian;
    private TextView txt_jiancheren;
    private TextView btn_jiezhang;
    private TextView btn_paigong;
    private TextView txt_jieche;
    private TextView txt_chejian;
    private TextView txt_baojia;
    private TextView txt_paigong;
    private TextView txt_jiezhang;
    private TextView txt_sendCar;
    private TextView txt_paigong_number;
    private TextView txt_task;
    private TextView txt_price;
    private TextView txt_service_cates;
    private TextView txt_jianche_memo;
    private TextView btn_pay;
    private TextView tv_proceeds;
    private TextView tv_pay_type;
    private TextView tv_balance_time;
    private ImageView img_jieche;
    private ImageView img_chejian;
    private ImageView img_baojia;
    private ImageView img_paigong;
    private ImageView img_jiezhang;
    private ImageView img_sendCar;
    private CardView cardView_jieche;
    private CardView cardView_chejian;
    private CardView cardView_baojia;
    private CardView cardView_paigong;
    private CardView cardView_jiezhang;
    private CardView cardView_tiche;
    private LinearLayout llJieche;
    private LinearLayout llShigong;
    private LinearLayout llChejian;
    private LinearLayout llCailiao;
    private LinearLayout llBaojia;
    /**
     * Comes from the launching intent under "record". Its status is overwritten with the loaded
     * flow status after each successful load.
     */
    private VDRecord record;
    /**
     * Stays null until the first successful loadRecordDatas callback. Click handlers that call
     * getStatus, getVin or getService_cates on it rely on that having happened.
     */
    private ERPVehicleFlowInfo mVehicleInfo = null;
    private SwipeRefreshLayout mSwipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_detail_header);
        // The launching intent must carry a VDRecord under "record", because the next lines
        // dereference it straight away.
        record = (VDRecord) getIntent().getSerializableExtra("record");
        // mRecordid is an inherited field, set here so the commit request below can send it as the
        // record id.
        mRecordid = record.getRecordid();
        initToolbar();
        setTitle(record.getPlatenumber());
        txt_asked= (TextView) findViewById(R.id.txt_asked);
        txt_operator= (TextView) findViewById(R.id.txt_operator);
        txt_write= (TextView) findViewById(R.id.txt_write);
        txt_jianche= (TextView) findViewById(R.id.txt_jianche);
        btn_chejian=(TextView) findViewById(R.id.btn_chejian);
        txt_jiancheren= (TextView) findViewById(R.id.txt_jiancheren);
        btn_jiezhang=(TextView)findViewById(R.id.btn_jiezhang);
        btn_paigong=(TextView)findViewById(R.id.btn_paigong);
        btn_pay= (TextView) findViewById(R.id.btn_pay);
        txt_jieche= (TextView) findViewById(R.id.txt_jieche);
        txt_chejian= (TextView) findViewById(R.id.txt_chejian);
        txt_baojia= (TextView) findViewById(R.id.txt_baojia);
        txt_paigong= (TextView) findViewById(R.id.txt_paigong);
        txt_jiezhang= (TextView) findViewById(R.id.txt_jiezhang);
        txt_sendCar= (TextView) findViewById(R.id.txt_sendCar);
        tv_proceeds = (TextView)findViewById(R.id.tv_proceeds);
        tv_pay_type = (TextView)findViewById(R.id.tv_pay_type);
        tv_balance_time = (TextView)findViewById(R.id.tv_balance_time);
        txt_paigong_number= (TextView) findViewById(R.id.txt_paigong_number);
        txt_task= (TextView) findViewById(R.id.txt_task);
        txt_price= (TextView) findViewById(R.id.txt_price);
        txt_service_cates= (TextView) findViewById(R.id.txt_service_cates);
        txt_jianche_memo= (TextView) findViewById(R.id.txt_jianche_memo);
        img_jieche= (ImageView) findViewById(R.id.img_jieche);
        img_chejian= (ImageView) findViewById(R.id.img_chejian);
        img_baojia= (ImageView) findViewById(R.id.img_baojia);
        img_paigong= (ImageView) findViewById(R.id.img_paigong);
        img_jiezhang= (ImageView) findViewById(R.id.img_jiezhang);
        img_sendCar= (ImageView) findViewById(R.id.img_sendCar);
        cardView_jieche=(CardView) findViewById(R.id.cardview_jieche);
        cardView_chejian=(CardView) findViewById(R.id.cardview_chejian);
        cardView_baojia=(CardView) findViewById(R.id.cardView_baojia);
        cardView_paigong=(CardView) findViewById(R.id.cardView_paigong);
        cardView_jiezhang=(CardView) findViewById(R.id.cardview_jiezhang);
        cardView_tiche = (CardView)findViewById(R.id.cardview_tiche);
        llJieche = (LinearLayout) findViewById(R.id.ll_jieche);
        llShigong = (LinearLayout) findViewById(R.id.ll_shigong);
        llChejian = (LinearLayout) findViewById(R.id.ll_chejian);
        llCailiao = (LinearLayout) findViewById(R.id.ll_cailiao);
        llBaojia = (LinearLayout) findViewById(R.id.ll_baojia);
        // The five LinearLayout rows hold the main navigation targets. Several buttons and cards
        // below delegate to them through performClick, so each destination's extras are set in one
        // place.
        llJieche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityAcceptDetail.this, ActivityVehicleinfo.class);
                intent.putExtra("recordid", record.getRecordid());
                intent.putExtra("platenumber",record.getPlatenumber());
                startActivity(intent);
            }
        });
        // Sends the whole serialized record plus the current flow status, so it reads mVehicleInfo
        // and needs a completed load.
        llShigong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityAcceptDetail.this, ActivityExecutionRecord.class);
                intent.putExtra("record", record);
                intent.putExtra("status", mVehicleInfo.getStatus());
                startActivity(intent);
            }
        });
        llChejian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityAcceptDetail.this, ActivityInspectItem.class);
                intent.putExtra("recordid",record.getRecordid());
                intent.putExtra("platenumber",record.getPlatenumber());
                startActivity(intent);
            }
        });
        // This screen gets both the record id and the serialized record, along with the status and
        // VIN taken from the loaded flow info.
        llCailiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityAcceptDetail.this, ActivityMaterials.class);
                intent.putExtra("recordid", record.getRecordid());
                intent.putExtra("record",record);
                intent.putExtra("status", mVehicleInfo.getStatus());
                intent.putExtra("vin",mVehicleInfo.getVin());
                intent.putExtra("platenumber",record.getPlatenumber());
                startActivity(intent);
            }
        });
        // Used by llBaojia, cardView_baojia and cardView_jiezhang alike, so all three open
        // ActivityInspectOffer with the same extras.
        llBaojia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityAcceptDetail.this, ActivityInspectOffer.class);
                intent.putExtra("recordid",record.getRecordid());
                intent.putExtra("status", mVehicleInfo.getStatus());
                intent.putExtra("platenumber",record.getPlatenumber());
                startActivity(intent);
            }
        });
        // Delegates to llJieche, which opens ActivityVehicleinfo without an "editable" extra. In
        // contrast, cardView_jieche passes editable=false.
        txt_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llJieche.performClick();
            }
        });
        // Same screen as llJieche, but with "editable" set to false.
        cardView_jieche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityAcceptDetail.this, ActivityVehicleinfo.class);
                intent.putExtra("recordid", record.getRecordid());
                intent.putExtra("editable", false);
                intent.putExtra("platenumber",record.getPlatenumber());
                startActivity(intent);
            }
        });
        btn_chejian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llChejian.performClick();
            }
        });
        // The card opens ActivityInspectReport with only the record id, while btn_chejian goes
        // through llChejian to ActivityInspectItem.
        cardView_chejian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityAcceptDetail.this, ActivityInspectReport.class);
                intent.putExtra("recordid",record.getRecordid());
                startActivity(intent);
            }
        });
        btn_jiezhang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A commit is only sent when the flow info has at least one service category;
                // otherwise a toast is shown and no request goes out.
                if (TextUtils.isEmpty(mVehicleInfo.getService_cates())){
                    Misc.toast("请至少添加一项服务！");
                    return;
                }
                // Every callback path closes this dialog. If the message cannot be sent, the if
                // body below closes it instead.
                Misc.ProgressDialog(ActivityAcceptDetail.this,
                        ActivityAcceptDetail.this.getString(R.string.progress_msg_loading));
                ERPServiceList pm = new ERPServiceList();
                pm.setRecord_id(mRecordid);
                // Sends an ERPServiceList carrying only the record id, serialized to JSON, as
                // "commit_service_bill". A false return means the message was not dispatched.
                if (!ServiceHelper.sendRpcMessage(mService, "commit_service_bill", Utils.objToJson(pm), new SmackRPCCallback() {
                    @Override
                    public void proccessMessage(String result) {
                        // An empty reply is reported as a server timeout, and a reply that does
                        // not parse as RPCResponse is reported as a server-data error.
                        if (TextUtils.isEmpty(result)) {
                            Misc.toast("连接服务器超时");
                        } else {
                            RPCResponse v = Utils.jsonToObj(result, RPCResponse.class);
                            if (v == null) {
                                Misc.toast(getString(R.string.error_server_data));
                            } else {
                                Misc.toast(v.getMessage());
                                // On any non-negative result the status is set to 300 locally and
                                // only updateStatus runs. initView is not called again, so texts
                                // and step colours keep their old values until the next load. For
                                // example, going from 200 to 300 hides txt_write, btn_chejian,
                                // btn_jiezhang and btn_paigong and shows cardView_jiezhang.
                                if (v.getResult() >= 0) {
                                    mVehicleInfo.setStatus(300);
                                    updateStatus();
                                }
                            }
                        }
                        Misc.closePDialog();
                    }
                })) {
                    Misc.toast("请求失败");
                    Misc.closePDialog();
                }
            }
        });
        cardView_baojia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llBaojia.performClick();
            }
        });
        // btn_paigong opens ActivityExecutionDetail, while cardView_paigong goes through llShigong
        // to ActivityExecutionRecord, a different screen.
        btn_paigong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityAcceptDetail.this, ActivityExecutionDetail.class);
                intent.putExtra("record", record);
                intent.putExtra("platenumber", record.getPlatenumber());
                startActivity(intent);
            }
        });
        cardView_paigong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llShigong.performClick();
            }
        });
        // Opens the balance screen with only the record id. updateStatus hides this button once
        // the status reaches 1000.
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityAcceptDetail.this, ActivityServiceBalance.class);
                intent.putExtra("recordid",record.getRecordid());
                startActivity(intent);
            }
        });
        cardView_jiezhang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llBaojia.performClick();
            }
        });
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        // A pull-to-refresh reuses onServiceConnected, so it reloads through the same path as the
        // first load, including the super call and setting inited.
        mSwipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        ActivityAcceptDetail.this.onServiceConnected();
                    }
                }
        );
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Both items are looked up in the menu inflated by the superclass call, so they must exist
        // there or findItem returns null here.
        menu.findItem(R.id.action_save).setVisible(false);
        menu.findItem(R.id.action_help).setVisible(true);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_help) {
            Intent intent = new Intent(this, HelpActivity.class);
            // The help screen receives type 1 to pick its content.
            intent.putExtra("type", 1);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the activity as initialised, shows the refresh spinner and starts a load. The spinner
     * is cleared here only when the request could not be sent. Otherwise the success branch of the
     * load callback clears it.
     */
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        this.inited = true;
        mSwipeLayout.setRefreshing(true);
        if (loadRecordDatas()==false){
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }
    }
    /**
     * Only button visibility changes here. A status of 300 or more shows the cardView_jiezhang
     * card and hides the four action buttons. A status from 100 to 299 does the reverse. Below
     * 100, nothing changes.
     */
    private void updateStatus() {
        if(mVehicleInfo.getStatus() >= 300) {
            cardView_jiezhang.setVisibility(View.VISIBLE);
            txt_write.setVisibility(View.INVISIBLE);
            btn_chejian.setVisibility(View.INVISIBLE);
            btn_jiezhang.setVisibility(View.INVISIBLE);
            btn_paigong.setVisibility(View.INVISIBLE);
        }else if(mVehicleInfo.getStatus() >= 100) {
            txt_write.setVisibility(View.VISIBLE);
            btn_chejian.setVisibility(View.VISIBLE);
            btn_jiezhang.setVisibility(View.VISIBLE);
            btn_paigong.setVisibility(View.VISIBLE);
            cardView_jiezhang.setVisibility(View.INVISIBLE);
        }
        // Checked apart from the chain above, so a status of 1000 runs the 300-or-more branch and
        // also hides btn_pay.
        if (mVehicleInfo.getStatus()>=1000){
            btn_pay.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Returns whether the RPC was dispatched, not whether the load succeeded. The result itself is
     * handled in the callback.
     */
    private boolean loadRecordDatas(){
        Misc.ProgressDialog(this, getString(R.string.progress_msg_loading));
        Map<String, String> args = new HashMap<>(3);
        // The record id is turned into a string by concatenating it with an empty string, because
        // the argument map holds strings only.
        args.put("recordid", "" + record.getRecordid());
        boolean done = ServiceHelper.sendRpcMessage(mService, "get_vehicle_flow_info", args, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String result) {
                // flag becomes true only when the reply is non-empty, parses as RPCResponse, has a
                // non-negative result, and its data parses as ERPVehicleFlowInfo. Every other case
                // leaves the screen.
                boolean flag = false;
                ERPVehicleFlowInfo flow = null;
                if (TextUtils.isEmpty(result)) {
                    Misc.toast("连接服务器超时");
                    // finish() is called here, and because flag stays false, onBackPressed is also
                    // reached below.
                    finish();
                } else {
                    RPCResponse v = Utils.jsonToObj(result, RPCResponse.class);
                    if (v == null) {
                        Misc.toast(ActivityAcceptDetail.this.getString(R.string.error_server_data));
                    } else if (v.getResult() >= 0) {
                        flow = Utils.jsonToObj(v.getData(), ERPVehicleFlowInfo.class);
                        if (flow == null) {
                            Misc.toast("未获取到车辆流程");
                        } else {
                            flag = true;
                        }
                    } else {
                        Misc.toast(v.getMessage());
                    }
                }
                // The field is assigned first because record.setStatus reads it. initView then
                // lays out texts and colours before updateStatus sets visibility, and the dialog
                // and spinner are cleared last.
                if(flag) {
                    ActivityAcceptDetail.this.mVehicleInfo = flow;
                    record.setStatus(mVehicleInfo.getStatus());
                    initView(mVehicleInfo);
                    updateStatus();
                    Misc.closePDialog();
                    mSwipeLayout.setRefreshing(false);
                }else
                    onBackPressed();
            }
        });
        // When the send fails, the dialog is closed here. The caller, onServiceConnected, sees the
        // false return and stops the spinner.
        if (done == false) {
            Misc.toast("后台服务异常");
            Misc.closePDialog();
        }
        return done;
    }
    /**
     * The parameter hides the field of the same name. Callers pass the freshly loaded object, so
     * both refer to the same data.
     */
    private void initView(ERPVehicleFlowInfo mVehicleInfo) {
        if (TextUtils.isEmpty(mVehicleInfo.getReception_memo()))
            txt_asked.setVisibility(View.GONE);
        else {
            txt_asked.setVisibility(View.VISIBLE);
            txt_asked.setText(mVehicleInfo.getReception_memo());
        }
        // String concatenation turns a null receiver or date into the text "null".
        txt_operator.setText(mVehicleInfo.getReceiver() + "  " + mVehicleInfo.getReception_date());
        if (TextUtils.isEmpty(mVehicleInfo.getInspect_memo()))
            txt_jianche_memo.setVisibility(View.GONE);
        else {
            txt_jianche_memo.setVisibility(View.VISIBLE);
            txt_jianche_memo.setText("备注：" + mVehicleInfo.getInspect_memo());
        }
        // "No report" is the default text, replaced only when an inspector is set and the status
        // is at least 200.
        txt_jianche.setText("无报告");
        if (!TextUtils.isEmpty(mVehicleInfo.getInspector())) {
            txt_jiancheren.setText("检车员：" + mVehicleInfo.getInspector());
            txt_jianche.setVisibility(View.VISIBLE);
            // When an inspector is set, a status of 200 or more greys this step with bg_color and
            // disables btn_chejian. A lower status uses colorPrimary and re-enables it. With no
            // inspector, neither branch runs, so the step keeps its earlier styling.
            if (mVehicleInfo.getStatus() >= 200) {
                txt_jianche.setText("已生成检车报告，点击查看");
                img_chejian.setImageResource(R.mipmap.icon_bg);
                txt_chejian.setTextColor(getResources().getColor(R.color.bg_color));
                btn_chejian.setBackgroundResource(R.color.bg_color);
                btn_chejian.setEnabled(false);
            } else {
                img_chejian.setImageResource(R.mipmap.icon_mian);
                txt_chejian.setTextColor(getResources().getColor(R.color.colorPrimary));
                btn_chejian.setBackgroundResource(R.color.colorPrimary);
                btn_chejian.setEnabled(true);
            }
        } else {
            txt_jiancheren.setText("未检车");
            txt_jianche.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(mVehicleInfo.getService_cates()))
            txt_service_cates.setVisibility(View.GONE);
        else {
            txt_service_cates.setVisibility(View.VISIBLE);
            txt_service_cates.setText(mVehicleInfo.getService_cates());
        }
        txt_price.setText("￥"+mVehicleInfo.getTotal_price());
        // %d needs the four counter getters to return integral types. Any other type makes
        // String.format throw IllegalFormatConversionException.
        txt_paigong_number.setText(String.format("已派 ： %d 待派： %d", mVehicleInfo.getAssigned(), mVehicleInfo.getAssign_wait()));
        txt_task.setText(String.format("已领 ： %d 待领 ： %d", mVehicleInfo.getGoods_recepted(), mVehicleInfo.getGoods_recept_wait()));
        // These branches test exact status values, so a status such as 150 or 500 matches none and
        // keeps its earlier colours. Statuses 100 and 200 get identical styling: the txt_jieche
        // step is greyed and txt_write is disabled.
        if(mVehicleInfo.getStatus() == 100){
            txt_jieche.setTextColor(getResources().getColor(R.color.bg_color));
            img_jieche.setImageResource(R.mipmap.icon_bg);
            txt_write.setBackgroundResource(R.color.bg_color);
            txt_write.setEnabled(false);
        } else if(mVehicleInfo.getStatus() == 200){
            txt_jieche.setTextColor(getResources().getColor(R.color.bg_color));
            img_jieche.setImageResource(R.mipmap.icon_bg);
            txt_write.setBackgroundResource(R.color.bg_color);
            txt_write.setEnabled(false);
        } else if(mVehicleInfo.getStatus() == 300){
            // At 300 only the proceeds amount is shown. The pay type and balance time are cleared,
            // and four step indicators are greyed, leaving the txt_jiezhang step unchanged.
            tv_proceeds.setText("实收：￥ "+mVehicleInfo.getProcceds());
            tv_pay_type.setText("");
            tv_balance_time.setText("");
            txt_jieche.setTextColor(getResources().getColor(R.color.bg_color));
            txt_chejian.setTextColor(getResources().getColor(R.color.bg_color));
            txt_paigong.setTextColor(getResources().getColor(R.color.bg_color));
            txt_baojia.setTextColor(getResources().getColor(R.color.bg_color));
            img_jieche.setImageResource(R.mipmap.icon_bg);
            img_chejian.setImageResource(R.mipmap.icon_bg);
            img_paigong.setImageResource(R.mipmap.icon_bg);
            img_baojia.setImageResource(R.mipmap.icon_bg);
        } else if(mVehicleInfo.getStatus() == 1000){
            // At 1000 the pay type and balance time are filled in as well, and the txt_jiezhang
            // step is also greyed, so all five indicators use bg_color.
            tv_proceeds.setText("实收：￥ "+mVehicleInfo.getProcceds());
            tv_pay_type.setText(mVehicleInfo.getPay_type()+"：￥ "+mVehicleInfo.getProcceds());
            tv_balance_time.setText(mVehicleInfo.getBalanceTime());
            txt_jieche.setTextColor(getResources().getColor(R.color.bg_color));
            txt_chejian.setTextColor(getResources().getColor(R.color.bg_color));
            txt_paigong.setTextColor(getResources().getColor(R.color.bg_color));
            txt_baojia.setTextColor(getResources().getColor(R.color.bg_color));
            txt_jiezhang.setTextColor(getResources().getColor(R.color.bg_color));
            img_jieche.setImageResource(R.mipmap.icon_bg);
            img_chejian.setImageResource(R.mipmap.icon_bg);
            img_paigong.setImageResource(R.mipmap.icon_bg);
            img_jiezhang.setImageResource(R.mipmap.icon_bg);
            img_baojia.setImageResource(R.mipmap.icon_bg);
        }
    }
}
