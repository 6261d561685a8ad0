/*
 * Shows the inspection items of one record, grouped under category header rows, with a filter
 * between all, inspected and not-yet-inspected items, and lets the user open, batch-mark and
 * annotate them. Nothing loads until onServiceConnected sends the get_inspectitem_list request;
 * its callback fills one full list and two filtered lists that share the same InspectItemDetail
 * objects. The item adapter shows one of those lists at a time, and code tells which one by
 * comparing adapter.getData() by reference. Results from the detail, vehicle-info and
 * report-preview screens come back through onActivityResult, which updates the shared objects and
 * refreshes the lists and the section counts.
 */
package com.qs.qserp.ui.vd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lorlalin.domain.vd.VDInspectCategory;
import com.lorlalin.domain.vd.VDInspectCategoryItem;
import com.lorlalin.domain.vd.VDInspectComboItem;
import com.lorlalin.domain.vd.VDInspectItem;
import com.lorlalin.domain.vd.VDInspectItemBatch;
import com.lorlalin.domain.vd.VDInspectItemSub;
import com.lorlalin.domain.vd.VDVehicleInfo;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterInspectCategory;
import com.qs.qserp.adapter.AdapterInspectItem;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.InspectItemDetail;
import com.qs.qserp.model.vd.RPCResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityInspectItem extends BaseWorkActivity {
    private ConstraintLayout constraint_memo;
    private EditText etMemo;
    private TextView tvBrand;
    /**
     * Request codes that onActivityResult uses to tell apart the three child screens started from
     * here.
     */
    private final int REQUEST_UPDATE_ITEM = 101;
    private final int REQUEST_UPDATE_VEHICLEINFO = 102;
    private final int REQUEST_REPORT_PREVIEW = 103;

    private RadioButton rbAll, rbInspected, rbUnInspected;
    private RecyclerView recyclerViewCategory, recyclerViewItem;
    /**
     * Maps each category to its items; a category that appears in several response entries gets
     * the items of every entry appended to one list.
     */
    private HashMap<VDInspectCategory, ArrayList<VDInspectItem>> categoryItems = new HashMap<>(0);
    private ArrayList<VDInspectCategory> inspectCategories = new ArrayList<>(0);
    /**
     * itemDetails holds header rows and item rows in display order; the other two lists hold only
     * item rows and are split by result status, so an item row sits in itemDetails and in one of
     * the filtered lists.
     */
    private ArrayList<InspectItemDetail> itemDetails = new ArrayList<>(0), itemDetailsInspected = new ArrayList<>(0),
            itemDetailsUnInspected = new ArrayList<>(0);
    private AdapterInspectCategory adapterCategory;
    private AdapterInspectItem adapterInspectItem;
    /**
     * pre_update_item_position is the adapter position of the row opened in the detail screen, or
     * -1 when none is pending; currentSectionID is the checked filter button's id, read after a
     * batch save to reload the matching list.
     */
    private int pre_update_item_position = -1, currentSectionID = -1;
    private RadioGroup rgSection;
    private VDVehicleInfo vehicleInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_item);
        initToolbar();
        // The plate number passed in the intent, followed by a fixed suffix, becomes the screen
        // title.
        setTitle(getIntent().getStringExtra("platenumber") + "车况");
        rgSection = (RadioGroup) findViewById(R.id.rg_section);

        recyclerViewCategory = (RecyclerView) findViewById(R.id.recyclerViewCategory);
        recyclerViewItem = (RecyclerView) findViewById(R.id.recyclerViewItem);

        constraint_memo = (ConstraintLayout) findViewById(R.id.constraint_memo);
        etMemo = (EditText) findViewById(R.id.et_memo);
        tvBrand = (TextView) findViewById(R.id.tv_brand);

        rbAll = (RadioButton) findViewById(R.id.rb_all);
        rbInspected = (RadioButton) findViewById(R.id.rb_inspected);
        rbUnInspected = (RadioButton) findViewById(R.id.rb_uninspected);
        recyclerViewCategory.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewItem.setLayoutManager(new LinearLayoutManager(this));

        adapterCategory = new AdapterInspectCategory(R.layout.item_layout_inspect_category, inspectCategories);
        recyclerViewCategory.setAdapter(adapterCategory);

        // The adapter starts on the full list and is bound to the RecyclerView before
        // setEmptyView, because inflating an empty view from a layout id uses the bound
        // RecyclerView.
        adapterInspectItem = new AdapterInspectItem(this, itemDetails, R.layout.item_layout_inspect_item, R.layout.item_layout_letter_section);
        adapterInspectItem.bindToRecyclerView(recyclerViewItem);
        adapterInspectItem.setEmptyView(R.layout.empty_have_no_insptect_item);

        // 100 is the item type of the pinned category header rows
        recyclerViewItem.addItemDecoration(new PinnedHeaderItemDecoration.Builder(100).create());
        recyclerViewCategory.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectCategory(position);
            }
        });

        recyclerViewItem.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Header rows have nothing to edit, so taps on them are ignored.
                if (adapterInspectItem.getItem(position).getItemType() == 100) {
                    return;
                }
                // Kept so onActivityResult can find the same row again; this assumes the displayed
                // list is not changed while the detail screen is open.
                pre_update_item_position = position;
                Intent i = new Intent(ActivityInspectItem.this, ActivityInspectItemDetail.class);
                i.putExtra("inspect_item", adapterInspectItem.getItem(position).item);
                i.putExtra("recordid", mRecordid);
                startActivityForResult(i, REQUEST_UPDATE_ITEM);
            }
        });
        findViewById(R.id.tv_batch_good).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateUnInspectedItemsBatch();
            }
        });

        findViewById(R.id.tv_remark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                constraint_memo.setVisibility(View.VISIBLE);
                etMemo.requestFocus();
                showKeyboard(etMemo);
                etMemo.setSelection(etMemo.getText().length());
            }
        });

        findViewById(R.id.btn_save_memo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etMemo.getText())) {
                    Misc.toast("请输入备注内容");
                } else {
                    updateInspectMemo(etMemo.getText().toString());
                }
            }
        });

        findViewById(R.id.tv_edit_vehicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityInspectItem.this, ActivityVehicleinfo.class);
                i.putExtra("recordid", mRecordid);
                startActivityForResult(i, REQUEST_UPDATE_VEHICLEINFO);
            }
        });

        findViewById(R.id.btn_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview gets the inspected items, leaving out any detail that has no item.
                ArrayList<VDInspectItem> inspectItems = new ArrayList<>();

                for (InspectItemDetail item : itemDetailsInspected) {
                    if (item.item == null) continue;
                    inspectItems.add(item.item);
                }

                Intent i = new Intent(ActivityInspectItem.this, ActivityInspectReportPreview.class);
                i.putExtra("inspectItems", inspectItems);
                i.putExtra("vehicleinfo", vehicleInfo);
                i.putExtra("recordid", mRecordid);
                startActivityForResult(i, REQUEST_REPORT_PREVIEW);
            }
        });

        rgSection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The empty view is switched before the data so the right placeholder appears, and
                // setNewData is skipped when the adapter already shows that exact list.
                currentSectionID = i;
                switch (i) {
                    case R.id.rb_all:
                        adapterInspectItem.setEmptyView(R.layout.empty_have_no_insptect_item);
                        if (itemDetails != adapterInspectItem.getData()) {
                            adapterInspectItem.setNewData(itemDetails);
                        }

                        break;
                    case R.id.rb_inspected:
                        adapterInspectItem.setEmptyView(R.layout.empty_have_no_insptected_item);
                        if (itemDetailsInspected != adapterInspectItem.getData()) {
                            adapterInspectItem.setNewData(itemDetailsInspected);
                        }
                        break;
                    case R.id.rb_uninspected:
                        adapterInspectItem.setEmptyView(R.layout.empty_have_no_uninsptect_item);
                        if (itemDetailsUnInspected != adapterInspectItem.getData()) {
                            adapterInspectItem.setNewData(itemDetailsUnInspected);
                        }
                        break;
                }
            }
        });
        // Matches the full list the adapter was created with, so a batch save before any filter
        // change reloads the full list.
        currentSectionID = R.id.rb_all;
    }

    /**
     * Only moves the highlight in the category list; the item list is not scrolled or filtered
     * here.
     */
    private void selectCategory(int position) {
        adapterCategory.setSelectedIndex(position);
    }

    /**
     * The "all" count adds the two filtered lists, so header rows are not counted: 3 inspected and
     * 5 not inspected show 8.
     */
    private void updateSection() {
        rbAll.setText("全部(" + (itemDetailsInspected.size() + itemDetailsUnInspected.size()) + ")");
        rbInspected.setText("已检测(" + itemDetailsInspected.size() + ")");
        rbUnInspected.setText("未检测(" + itemDetailsUnInspected.size() + ")");
    }

    /**
     * Sends the sub-item ids of every not-yet-inspected item in one request; on success the items
     * move to the inspected list locally instead of being reloaded. The progress dialog is closed
     * in the callback, or at once when the request cannot be sent.
     */
    private void updateUnInspectedItemsBatch() {
        Misc.ProgressDialog(this, getString(R.string.progress_msg_saving));
        final VDInspectItemBatch inspectItem = new VDInspectItemBatch();
        inspectItem.setRecordid(mRecordid);
        for (InspectItemDetail itemDetail : itemDetailsUnInspected) {
            if (itemDetail.item == null) continue;
            for (VDInspectItemSub itemSub : itemDetail.item.getItemSubs()) {
                // Items can share sub-items, so each id is added once; with subs 7,8 and 8,9 the
                // request carries 7, 8 and 9.
                if (!inspectItem.getItemSubIds().contains(itemSub.getItemsubid())) {
                    inspectItem.getItemSubIds().add(itemSub.getItemsubid());
                }
            }
        }
        boolean rst = ServiceHelper.sendRpcMessage(mService, "add_inspectitem_record_batch",
                Utils.objToJson(inspectItem), new SmackRPCCallback() {
                    @Override
                    public void proccessMessage(String response_data) {
                        // An empty response means no answer came back from the server in time.
                        if (TextUtils.isEmpty(response_data)) {
                            Misc.toast("连接服务器超时");
                        } else {
                            RPCResponse response = Utils.jsonToObj(response_data, RPCResponse.class);
                            if (response == null) {
                                Misc.toast(getString(R.string.error_server_data));
                            } else {
                                Misc.toast(response.getMessage());
                                // A result of zero or more is success; the local lists change only
                                // then.
                                if (response.getResult() >= 0) {
                                    InspectItemDetail itemDetail;
                                    Iterator<InspectItemDetail> it = itemDetailsUnInspected.iterator();
                                    while (it.hasNext()) {
                                        itemDetail = it.next();

                                        // An item already in the inspected list is not added
                                        // twice, but it is still removed from the not-inspected
                                        // list below.
                                        if (!itemDetailsInspected.contains(itemDetail)) {
                                            for (VDInspectItemSub itemSub : itemDetail.item.getItemSubs()) {
                                                // Setting rs to 1 on every sub makes the item count
                                                // as inspected under the same rule
                                                // onServiceConnected uses.
                                                itemSub.setRs(1);
                                            }
                                            int position = itemDetails.indexOf(itemDetail);
                                            itemDetails.set(position, itemDetail);
                                            itemDetailsInspected.add(itemDetail);
                                        }
                                        // Removing through the iterator avoids a
                                        // ConcurrentModificationException while walking the list;
                                        // afterwards the not-inspected list is empty.
                                        it.remove();
                                    }
                                    // Restores the natural order of InspectItemDetail after the
                                    // appends above.
                                    Collections.sort(itemDetailsInspected);
                                    // The adapter gets its list again because the rows changed in
                                    // place without item notifications.
                                    switch (currentSectionID) {
                                        case R.id.rb_all:
                                            adapterInspectItem.setNewData(itemDetails);
                                            break;
                                        case R.id.rb_inspected:
                                            adapterInspectItem.setNewData(itemDetailsInspected);
                                            break;
                                        case R.id.rb_uninspected:
                                            adapterInspectItem.setNewData(itemDetailsUnInspected);
                                            break;
                                    }
                                    updateSection();
                                }
                            }
                        }
                        Misc.closePDialog();
                    }
                });
        if (!rst) {
            Misc.closePDialog();
            Misc.toast("后台服务异常");
        }
    }

    /**
     * Called after the detail screen returns an item, treating it as inspected. All three indexes
     * are taken before any list changes, and each branch goes through the adapter when the adapter
     * shows that list so it gets the matching notification.
     */
    private void updateInspectItemList(InspectItemDetail itemDetail) {
        int position = itemDetails.indexOf(itemDetail);
        int position_Inspected = itemDetailsInspected.indexOf(itemDetail);
        int position_UnInspected = itemDetailsUnInspected.indexOf(itemDetail);

        if (adapterInspectItem.getData() == itemDetailsUnInspected) {
            // When the not-inspected list is displayed, adapter.remove removes the row from that
            // same list and animates it out.
            adapterInspectItem.remove(position_UnInspected);
        } else {
            itemDetailsUnInspected.remove(itemDetail);
        }

        if (adapterInspectItem.getData() == itemDetailsInspected) {
            adapterInspectItem.notifyItemChanged(position_Inspected);
        } else {
            // Added and re-sorted only if it is not already there, so re-editing an inspected item
            // does not create duplicates.
            if (!itemDetailsInspected.contains(itemDetail)) {
                itemDetailsInspected.add(itemDetail);
                Collections.sort(itemDetailsInspected);
            }
        }
        if (adapterInspectItem.getData() == itemDetails) {
            // The full list holds the same object, whose item was already replaced, so this mainly
            // redraws the row at its position.
            adapterInspectItem.setData(position, itemDetail);
        }
        updateSection();
    }

    /**
     * The memo last confirmed by the server; it is set when the list loads and after each
     * successful memo save.
     */
    private String mInspectMemo;

    private void updateInspectMemo(final String memo) {
        // An unchanged memo just closes the panel without sending a request.
        if (memo.equals(mInspectMemo)) {
            hideKeyboard(etMemo);
            constraint_memo.setVisibility(View.GONE);
            return;
        }
        Misc.ProgressDialog(this, getString(R.string.progress_msg_saving));
        Map<String, String> param = new HashMap<>(1);
        // The record id is sent as a string because the RPC parameters are a string map.
        param.put("recordid", "" + mRecordid);
        param.put("memo", memo);

        boolean rst = ServiceHelper.sendRpcMessage(mService, "update_inspect_memo", param,
                new SmackRPCCallback() {
                    @Override
                    public void proccessMessage(String response_data) {
                        if (TextUtils.isEmpty(response_data)) {
                            Misc.toast("连接服务器超时");
                        } else {
                            RPCResponse response = Utils.jsonToObj(response_data, RPCResponse.class);
                            if (response == null) {
                                Misc.toast(getString(R.string.error_server_data));
                            } else {
                                Misc.toast(response.getMessage());
                                if (response.getResult() >= 0) {
                                    hideKeyboard(etMemo);
                                    // The memo field's text at the time of the response becomes
                                    // the saved value, and the panel closes only on success so a
                                    // failed save can be retried.
                                    mInspectMemo = etMemo.getText().toString();
                                    constraint_memo.setVisibility(View.GONE);
                                }
                            }
                        }
                        Misc.closePDialog();
                    }
                });
        if (!rst) {
            Misc.closePDialog();
            Misc.toast("后台服务异常");
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        if (inited) return;
        inited = true;
        Misc.ProgressDialog(this, getString(R.string.progress_msg_loading));
        Map<String, String> param = new HashMap<>(1);
        param.put("recordid", "" + mRecordid);

        boolean rst = ServiceHelper.sendRpcMessage(mService, "get_inspectitem_list", param, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String response_data) {
                boolean ok = true;
                if (TextUtils.isEmpty(response_data)) {
                    Misc.toast(getString(R.string.request_server_timeout));
                    ok = false;
                } else {
                    RPCResponse response = Utils.jsonToObj(response_data, RPCResponse.class);
                    if (response == null) {
                        Misc.toast("接口返回数据解析失败");
                        ok = false;
                    } else if (response.getResult() < 0) {
                        Misc.toast(response.getMessage());
                        ok = false;
                    } else {
                        // Tracks the previous entry's category so a header row is added each time
                        // the category changes: entries A, A, B give headers A and B, while A, B,
                        // A give three headers.
                        VDInspectCategory lastCategory = null;
                        VDInspectComboItem data = Utils.jsonToObj(response.getData(), VDInspectComboItem.class);
                        if (data != null) {
                            vehicleInfo = data.getVehicleInfo();
                            tvBrand.setText(vehicleInfo.getBrandInfo());
                            mInspectMemo = data.getMemo();
                            etMemo.setText(mInspectMemo);
                            for (VDInspectCategoryItem cItem : data.getCategoryItems()) {
                                // Each entry iterates its own items. A repeated category adds
                                // them to the list stored for its first occurrence.
                                ArrayList<VDInspectItem> item = cItem.getInspectItems();
                                if (categoryItems.get(cItem.getCategory()) == null) {
                                    // A shallow copy is stored so that appending a later entry's
                                    // items does not change the list inside the parsed response.
                                    categoryItems.put(cItem.getCategory(), (ArrayList<VDInspectItem>) item.clone());
                                } else {
                                    categoryItems.get(cItem.getCategory()).addAll(item);
                                }

                                if (!inspectCategories.contains(cItem.getCategory())) {
                                    inspectCategories.add(cItem.getCategory());
                                }

                                // Compared by equals on the category; the first entry always
                                // differs from null and so starts with a header.
                                if (!cItem.getCategory().equals(lastCategory)) {
                                    lastCategory = cItem.getCategory();
                                    itemDetails.add(new InspectItemDetail(lastCategory));
                                }

                                for (VDInspectItem i : item) {
                                    InspectItemDetail it = new InspectItemDetail(cItem.getCategory(), i);
                                    // Relies on InspectItemDetail.equals to skip an item already
                                    // added from an earlier entry.
                                    if (!itemDetails.contains(it)) {
                                        itemDetails.add(it);
                                    }
                                    // The item's status is the highest rs among its subs, starting
                                    // at 0: subs with rs 0, 2, 0 give 2 and count as inspected,
                                    // while an item with no subs stays at 0 and counts as not
                                    // inspected.
                                    int rs = 0;
                                    for (VDInspectItemSub sitem : i.getItemSubs()) {
                                        if (sitem.getRs() > rs) rs = sitem.getRs();
                                    }
                                    if (rs < 1) {
                                        if (!itemDetailsUnInspected.contains(it)) {
                                            itemDetailsUnInspected.add(it);
                                        }
                                    } else {
                                        if (!itemDetailsInspected.contains(it)) {
                                            itemDetailsInspected.add(it);
                                        }
                                    }
                                }
                            }
                            // Both adapters receive the lists only after every entry has been
                            // processed.
                            adapterCategory.setNewData(inspectCategories);
                            adapterInspectItem.setNewData(itemDetails);
                            updateSection();
                        } else {
                            Misc.toast("数据解析失败");
                            ok = false;
                        }
                    }
                }
                // The screen has nothing to show without the list, so any failure closes it after
                // the toast.
                if (!ok) {
                    finish();
                }
                Misc.closePDialog();
            }
        });
        // When the request could not be sent, the dialog is closed and inited is cleared, so a
        // later reconnect retries.
        if (!rst) {
            // When the request could not be sent, the dialog is closed and inited is cleared, so a
            // later reconnect retries.
            inited = false;
            Misc.closePDialog();
            Misc.toast("后台服务异常");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated shows an empty options menu.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first hides an open memo panel and leaves the screen only when the panel is already
        // hidden.
        if (constraint_memo.getVisibility() == View.VISIBLE) {
            constraint_memo.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_UPDATE_ITEM:
                // The stored position is cleared after any result, so a cancelled or failed edit
                // leaves nothing pending.
                if (resultCode == RESULT_OK && pre_update_item_position > -1) {
                    VDInspectItem inspectItem = (VDInspectItem) data.getSerializableExtra("inspect_item");
                    InspectItemDetail itemDetail = adapterInspectItem.getItem(pre_update_item_position);
                    // Replacing the item on the shared detail object updates that row in all three
                    // lists at once.
                    itemDetail.item = inspectItem;
                    updateInspectItemList(itemDetail);
                }
                pre_update_item_position = -1;
                break;
            case REQUEST_UPDATE_VEHICLEINFO:
                if (resultCode == RESULT_OK) {
                    // The returned vehicle info replaces the one loaded with the list, so a later
                    // preview receives the edited data.
                    vehicleInfo = (VDVehicleInfo) data.getSerializableExtra("vehicleinfo");
                    tvBrand.setText(vehicleInfo.getBrandInfo());
                }
                break;
            case REQUEST_REPORT_PREVIEW:
                // A successful preview closes this screen as well, returning to the screen before
                // it.
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
                // Request codes not started here go to the base activity.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
