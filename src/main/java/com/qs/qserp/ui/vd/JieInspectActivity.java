/*
 * Shows a paged, searchable list of inspection records fetched from the background service by RPC,
 * filtered by plate number and plate type. onCreate wires the views, the plate-type spinner and
 * every listener. After the service connects, refreshDatas asks for offset 0 and loadMoreDatas
 * asks for later pages; both go through loadRecordDatas, whose callback either replaces or appends
 * the adapter data. search copies the input row into platenumber and platetypecode, which every
 * later page request reuses. Broadcasts for added or updated records patch the list in place, and
 * a long press can delete an unfinished record through a separate RPC.
 */
package com.qs.qserp.ui.vd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lorlalin.domain.base.ISEntry;
import com.lorlalin.domain.vd.VDRecord;
import com.lorlalin.domain.vd.VDRecordList;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.qs.qserp.AppService;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterInspectRecord;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;
import com.qs.qserp.ui.BaseServiceActivity;
import com.qs.qserp.ui.camera.PlateActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mService, the service-connected callback, broadcast registration and the keyboard helpers used
 * below are inherited, not declared in this class.
 */
public class JieInspectActivity extends BaseServiceActivity {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private AdapterInspectRecord mAdapter;
    private FloatingActionButton fabGoTop;

    private FloatingActionButton fab_add;
    private LinearLayout llSearch;
    private LinearLayout llSearchText;
    private TextView tvPlate;
    /**
     * Holds the spinner entries with a leading key -1 entry. Selections are found with getPosition
     * on a new ISEntry that carries only a key, so the match depends on how ISEntry compares
     * entries.
     */
    private ArrayAdapter<ISEntry> plateTypeAdapter;

    // 搜索
    private TextView btnCancle;
    // 搜索框相关
    private Spinner spPlatetype;
    private AutoCompleteTextView etPlate;
    private TextView iv_search;

    /**
     * platenumber and platetypecode hold the filter last applied, not what is typed; the input
     * widgets may differ from them until search runs. A type of -1 means no type filter, since
     * search treats only keys above -1 as set.
     */
    private String platenumber = "";// 车牌号
    private int platetypecode = -1;// 车牌类型

    /**
     * Set on the first service connection so that a reconnect does not reload the list.
     */
    private boolean inited = false;
    /**
     * Also the full-page threshold: a returned page with fewer rows than this turns load-more off.
     */
    private int pageitemcount = 10;// 每页记录数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        initToolbar();
        setTitle("接车单");

        mRecyclerView = findViewById(R.id.rv_list);
        mSwipeLayout = findViewById(R.id.swipeLayout);
        fabGoTop = findViewById(R.id.fab_go_top);

        llSearch = findViewById(R.id.ll_search);
        llSearchText = findViewById(R.id.ll_input);
        tvPlate = findViewById(R.id.tv_search);

        spPlatetype = findViewById(R.id.sp_platetype);
        etPlate = findViewById(R.id.et_plate);
        btnCancle = findViewById(R.id.btn_cancle);
        fab_add = findViewById(R.id.fab_add);
        iv_search = findViewById(R.id.iv_search);

        // The server-provided plate types are used when present and non-empty; otherwise the fixed
        // list from getPlateType is used.
        if (AppService.sInititem != null && AppService.sInititem.getPlatetypelist() != null && AppService.sInititem.getPlatetypelist().size() != 0) {
            ArrayList<ISEntry> entries = (ArrayList) AppService.sInititem.getPlatetypelist();
            // ArrayList.clone makes a shallow copy, so inserting the -1 entry below leaves the
            // list held by AppService.sInititem unchanged.
            List<ISEntry> clone = (List)entries.clone();

            clone.add(0, new ISEntry(-1, "不限类型"));
            plateTypeAdapter = new ArrayAdapter<>(this, R.layout.spinner_dropdown_item_left, clone);
            spPlatetype.setAdapter(plateTypeAdapter);
            spPlatetype.setSelection(0);
        } else {
            // getPlateType builds a new list on each call, so the insert only affects this
            // spinner.
            List<ISEntry> platetypelist = getPlateType();
            platetypelist.add(0, new ISEntry(-1, "不限类型"));
            plateTypeAdapter = new ArrayAdapter<>(this, R.layout.spinner_dropdown_item_left, platetypelist);
            spPlatetype.setAdapter(plateTypeAdapter);
            spPlatetype.setSelection(0);
        }
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AdapterInspectRecord(this,R.layout.item_layout_inspect_record);
        // Load-more stays off until the first callback sees a full page, because it is disabled on
        // the next lines and only loadRecordDatas turns it back on.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        }, mRecyclerView);

        //设置item加载动画
        mAdapter.openLoadAnimation(1);
        mAdapter.setEnableLoadMore(false);
        mAdapter.setEmptyView(R.layout.empty_have_no_vehicle);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                VDRecord record = (VDRecord) mAdapter.getItem(position);
                Intent i = new Intent(JieInspectActivity.this, ActivityAcceptDetail.class);
                i.putExtra("record", record);
                startActivity(i);
            }
        });

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDatas();
            }
        });

        fabGoTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });

        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(JieInspectActivity.this, PlateActivity.class);
                i.putExtra("type", 101);
                startActivity(i);
            }
        });
        // Opening the input row copies the applied filter back into the widgets, so an edit that
        // was left without searching is discarded.
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSearch.setVisibility(View.GONE);
                llSearchText.setVisibility(View.VISIBLE);

                spPlatetype.setSelection(plateTypeAdapter.getPosition(new ISEntry(platetypecode, "")));

                etPlate.requestFocus();
                etPlate.setText(platenumber);
                showKeyboard(etPlate);
                // Puts the cursor after the restored text.
                etPlate.setSelection(etPlate.getText().length());
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // Cancel clears both filter values and reloads without checking whether they changed,
        // unlike search.
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPlate.setText("输入车牌号码搜索");
                platenumber = "";
                platetypecode = -1;

                etPlate.setText(platenumber);
                spPlatetype.setSelection(plateTypeAdapter.getPosition(new ISEntry(platetypecode, "")));

                btnCancle.setVisibility(View.GONE);
                refreshDatas();
            }
        });

        // Records with status 1000 or above are refused with a toast and no dialog; for example,
        // status 999 opens the dialog and status 1000 does not.
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                final VDRecord record = (VDRecord) mAdapter.getItem(position);
                if (record.getStatus() >= 1000) {
                    Misc.toast("已经完成车辆不可删除");
                    return false;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(JieInspectActivity.this);
                builder.setMessage("是否删除");
                // The negative button runs the delete, and the positive button only closes the
                // dialog.
                builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the record captured at long-click time.
                        deleteData(record.getVehicle_id(), record);
                    }
                });
                builder.setPositiveButton("取消", null);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return false;
            }
        });
        etPlate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return false;
            }
        });
        // Registers exactly the two actions that onReceiveBroadcast handles in its shared case.
        registReceiver("msg_add_inspect_record", "msg_update_inspect_record");
    }

    /**
     * Sends the record's vehicle id under the key service_id to remove_inspect_records. On a
     * result of 0 or more it sets RESULT_OK and removes the record from the adapter. The progress
     * dialog is closed either in the callback or right after a send that returned false.
     */
    private void deleteData(int snp_id, final VDRecord record) {
        Map<String, String> parameters = new HashMap<>(3);
        parameters.put("service_id", snp_id + "");

        Misc.ProgressDialog(this, getString(R.string.loading));

        boolean isOk = ServiceHelper.sendRpcMessage(mService, "remove_inspect_records", parameters, new SmackRPCCallback() {

            @Override
            public void proccessMessage(String s) {
                if (TextUtils.isEmpty(s)) {
                    Misc.toast("连接服务器超时");
                } else {
                    RPCResponse rpcResp = (RPCResponse) Utils.jsonToObj(s, RPCResponse.class);
                    if (rpcResp == null) {
                        Misc.toast(getString(R.string.error_server_data));
                    } else {
                        Misc.toast(rpcResp.getMessage());
                        if (rpcResp.getResult() >= 0) {
                           setResult(RESULT_OK);
                            // The record is found by equals. When it is no longer in the list, for
                            // example after a refresh replaced the data, indexOf gives -1 and
                            // nothing is removed.
                            int index = mAdapter.getData().indexOf(record);
                            if (index > -1) {
                                mAdapter.getData().remove(index);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                // Reached on every callback path, so the dialog closes on timeout, parse failure
                // and server errors alike.
                Misc.closePDialog();
            }
        });

        if (!isOk) {
            Misc.closePDialog();
            Misc.toast("后台服务异常");
        }

    }

    /**
     * Fixed fallback of seven plate types keyed 0 to 6, with the -1 "all types" entry added by the
     * caller.
     */
    private static List<ISEntry> getPlateType() {
        List<ISEntry> datas = new ArrayList<ISEntry>();
        datas.add(new ISEntry(0, "黄牌照"));
        datas.add(new ISEntry(1, "蓝牌照"));
        datas.add(new ISEntry(2, "农用牌照"));
        datas.add(new ISEntry(3, "黑牌照"));
        datas.add(new ISEntry(4, "白牌照"));
        datas.add(new ISEntry(5, "绿牌照"));
        datas.add(new ISEntry(6, "黄绿牌照"));
        return datas;
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();

        // Only the first connection loads data. If a pull-to-refresh is already running, its
        // request is left to finish instead of sending a second one.
        if (inited) {
            return;
        }

        inited = true;

        if (mSwipeLayout.isRefreshing()) {
            return;
        }

        refreshDatas();

    }

    @Override
    protected void onReceiveBroadcast(Intent intent) {
        String action = intent.getAction();
        // Add and update are handled the same way. The decoded record is matched by equals against
        // the current rows and replaced in place; an unmatched record is inserted at the top and
        // the list scrolls to it.
        switch (action) {
            case "msg_add_inspect_record":
            case "msg_update_inspect_record": {
                String json = intent.getStringExtra("BUNDLE_BROADCAST_DATA");
                VDRecord record = Utils.jsonToObj(json, VDRecord.class);
                if (record != null) {
                    int temp = mAdapter.getData().indexOf(record);
                    if(temp > -1) {
                        mAdapter.setData(temp, record);
                    }
                    else {
                        mAdapter.addData(0, record);
                        mRecyclerView.scrollToPosition(0);
                    }
                }
            }
            break;
            default:
                super.onReceiveBroadcast(intent);
                break;
        }
    }

    /**
     * Hides the input row, reads the uppercased text and the selected type, updates the summary
     * label and the cancel button, and reloads only when the filter changed.
     */
    private void search() {
        llSearchText.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);

        etPlate.clearFocus();
        String oldSearch = etPlate.getText().toString().toUpperCase();
        int oldPlateType = ((ISEntry) spPlatetype.getSelectedItem()).getKey();

        // The cancel button shows when either filter is set. For example, an empty text with type
        // 2 shows cancel while the label keeps the hint text.
        if (oldSearch.length() > 0 || oldPlateType > -1) {
            btnCancle.setVisibility(View.VISIBLE);
            tvPlate.setText(oldSearch.length() > 0 ? oldSearch : "输入车牌号码搜索");
        } else {
            btnCancle.setVisibility(View.GONE);
            tvPlate.setText("输入车牌号码搜索");
        }

        hideKeyboard(etPlate);

        // For example, with "ABC" and -1 already applied, typing "abc" and keeping "all types"
        // uppercases to the same values, so no request is sent.
        if (!oldSearch.equals(platenumber) || platetypecode != oldPlateType) {
            platenumber = oldSearch;
            platetypecode = oldPlateType;
            refreshDatas();
        }
    }

    //刷新数据
    protected void refreshDatas() {
        // Load-more is switched off during a refresh; the callback turns it on again only if page
        // 0 comes back full.
        mAdapter.setEnableLoadMore(false);

        mSwipeLayout.setRefreshing(true);

        // A false return means the request was not sent, so the spinner is stopped here because no
        // callback will stop it.
        if (!loadRecordDatas(0)) {
            mSwipeLayout.setRefreshing(false);
            Misc.toast("应用服务通信失败");
        }

    }

    //加载更多数据
    protected void loadMoreDatas() {
        // Swipe is disabled while a page loads and re-enabled in the callback or after a failed
        // send, so a refresh cannot start mid-page.
        mSwipeLayout.setEnabled(false);

        // The next offset is the number of records shown, for example 10 after one full page.
        if (!loadRecordDatas(mAdapter.getData().size())) {
            // Marks the pending load-more as failed and re-enables swipe.
            mAdapter.loadMoreFail();
            mSwipeLayout.setEnabled(true);
            Misc.toast("应用服务通信失败");
        }
    }

    //加载数据
    private boolean loadRecordDatas(final int offset) {
        // The request is a VDRecordList serialized to JSON, carrying the offset, the page size and
        // the applied filter. The method returns whether sendRpcMessage accepted it.
        VDRecordList vdrList = new VDRecordList();
        vdrList.setOffset(offset);
        vdrList.setPagecount(pageitemcount);
        vdrList.setPlatenumber(platenumber);
        // The type is taken from the filter last applied.
        vdrList.setPlatetype(platetypecode);
        return ServiceHelper.sendRpcMessage(mService, "get_inspect_records", Utils.objToJson(vdrList), new SmackRPCCallback() {

            @Override
            public void proccessMessage(String s) {
                // vdr stays null on an empty response (timeout), an unparsable reply, a negative
                // result or unparsable data, and each of these shows its own toast.
                VDRecordList vdr = null;
                if (TextUtils.isEmpty(s)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                } else {
                    RPCResponse rpcResp = (RPCResponse) Utils.jsonToObj(s, RPCResponse.class);
                    if (rpcResp == null) {
                        Misc.toast("接口返回数据解析失败");
                    } else if (rpcResp.getResult() >= 0) {
                        vdr = (VDRecordList) Utils.jsonToObj(rpcResp.getData(), VDRecordList.class);
                        if (vdr == null) {
                            Misc.toast("数据解析失败");
                        }
                    } else {
                        Misc.toast(rpcResp.getMessage());
                    }

                }

                // Offset 0 replaces the rows and any larger offset appends. Load-more stays on
                // only for a full page: 10 returned rows keep it on, and 7 turn it off.
                if (vdr != null) {

                    if (offset < 1) {
                        mAdapter.setNewData(vdr.getRecords());
                    } else {
                        mAdapter.addData(vdr.getRecords());
                    }
                    mAdapter.setEnableLoadMore(vdr.getRecords().size() >= pageitemcount);
                }

                // The offset decides which indicator to end: the refresh spinner for offset 0,
                // otherwise the load-more state plus re-enabling swipe. This runs even when vdr is
                // null.
                if (offset < 1) {
                    mSwipeLayout.setRefreshing(false);
                } else {
                    if (vdr == null) {
                        mAdapter.loadMoreFail();
                    } else {
                        mAdapter.loadMoreComplete();
                    }
                    mSwipeLayout.setEnabled(true);
                }
            }

        });
    }

}
