/*
 * Shows and edits one inspection item of a record. The item arrives in the intent. Its saved
 * record and pictures are fetched over the RPC service once the service connects. Sub-item
 * statuses, a memo and photos can be changed while the record status is below 200. Status changes
 * from the sub-item adapter update the record's sub-records in place, and saving sends the whole
 * record and returns the item to the caller. Photos follow a fixed order: requestTakePhoto picks a
 * file and opens the camera, onActivityResult sets a flag, and the next onServiceConnected
 * registers the picture, then shrinks, uploads and shows it beside the camera tile.
 */
package com.qs.qserp.ui.vd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lorlalin.domain.vd.VDInspectItem;
import com.lorlalin.domain.vd.VDInspectItemRecord;
import com.lorlalin.domain.vd.VDInspectItemSub;
import com.lorlalin.domain.vd.VDItemSubRecord;
import com.lorlalin.domain.vd.VDPicture;
import com.qs.qserp.R;
import com.qs.qserp.Utils.ImageThumbnail;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterInspectItemSub;
import com.qs.qserp.adapter.AdapterInspectPicture;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;
import com.qs.qserp.widget.FlexboxLayoutManagerNoSlide;
import com.qs.qserp.widget.LinearLayoutManagerNoSlide;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Receives sub-item status changes from AdapterInspectItemSub through onItemSubValueChanged;
 * onCreate registers it as that adapter's listener.
 */
public class ActivityInspectItemDetail extends BaseWorkActivity implements AdapterInspectItemSub.OnInspectItemSubValueChanged {

    private RecyclerView rvInspectItemSub;
    private RecyclerView rvPictures;
    private EditText etMemo;
    private CardView cardviewRepairinfo;
    private RadioGroup rgRepairinfo;

    private AdapterInspectItemSub adapterInspectItemSub;

    private AdapterInspectPicture adapterInspectPicture;

    /**
     * The item passed in the intent under "inspect_item". After loading, each of its sub-items
     * takes the rs value of the matching saved sub-record, and it is handed back to the caller
     * after a successful save.
     */
    private VDInspectItem mItem;

    /**
     * Record fetched by loadInpectItemRecord and null until that succeeds. Sub-record edits go
     * straight into it, and its picture list is set to null after display so a save sends the
     * record without pictures.
     */
    private VDInspectItemRecord itemRecord;

    /**
     * Set by onActivityResult when the camera returns RESULT_OK; onServiceConnected consumes it
     * and then clears it.
     */
    private  boolean doSavePicture = false;

    /**
     * Full path of the file the camera was last asked to write; savePicture reads it to resize and
     * upload that file.
     */
    private String mPhotoPath;

    /**
     * Tallies of sub-items at status 2 and 3, adjusted by onItemSubValueChanged and reset to zero
     * after each load.
     */
    private int rs2Count = 0;
    private int rs3Count = 0;

    /**
     * Adapter position chosen for deletion. Both the dialog button and removePicture's success
     * path read it, so it must still point at the same picture when the server replies.
     */
    private int removePicIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_item_detail);
        initToolbar();

        rvInspectItemSub = findViewById(R.id.rv_inspect_item_sub);
        rvPictures = findViewById(R.id.rv_pictures);
        etMemo = findViewById(R.id.et_memo);
        cardviewRepairinfo = findViewById(R.id.cardview_repairinfo);
        rgRepairinfo = findViewById(R.id.rg_repairinfo);

        mItem = (VDInspectItem) getIntent().getSerializableExtra("inspect_item");
        // Defaults to true when the extra is absent; loadInpectItemRecord later overwrites it from
        // the record status.
        editable = getIntent().getBooleanExtra("editable", true);
        setTitle("检测录入" + mItem.getName());

        adapterInspectItemSub = new AdapterInspectItemSub(this, R.layout.item_layout_inspect_item_sub);
        adapterInspectItemSub.setOnItemSubValueChanged(this);
        rvInspectItemSub.setLayoutManager(new LinearLayoutManagerNoSlide(this));
        rvInspectItemSub.setAdapter(adapterInspectItemSub);

        adapterInspectPicture = new AdapterInspectPicture(this, R.layout.item_layout_picture);
        FlexboxLayoutManagerNoSlide flexboxLayoutManagerNoSlideImage = new FlexboxLayoutManagerNoSlide(this, 0, 1);
        rvPictures.setLayoutManager(flexboxLayoutManagerNoSlideImage);
        rvPictures.setAdapter(adapterInspectPicture);
        rvPictures.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                VDPicture photo = (VDPicture)adapterInspectPicture.getItem(position);
                // A negative id marks the camera placeholder added at the end of onCreate. Tapping
                // it takes a photo, and when editable, tapping any other picture offers to delete it.
                if (photo.getId() < 0) {
                    requestTakePhoto();
                } else if (editable) {
                    // Kept in a field because the dialog button runs later and looks the picture
                    // up again by this position.
                    removePicIndex = position;
                    AlertDialog.Builder builder= new AlertDialog.Builder(ActivityInspectItemDetail.this);
                    builder.setTitle("操作确认")
                            .setMessage("是否确认删除此图片？")
                            .setCancelable(true)
                            .setNegativeButton("取消",null)
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removePicture((VDPicture)adapterInspectPicture.getItem(removePicIndex));
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
        adapterInspectPicture.setPicturePathConverter(new AdapterInspectPicture.PicturePathConverter() {
            @Override
            public String convertPicturePath(VDPicture photo) {
                // The local copy is looked up by file name only. A picture stored as "a/b/x.jpg"
                // is shown from "x.jpg" in the photo directory when that file exists, and
                // otherwise from the record's HTTP header prefix followed by "a/b/x.jpg".
                File cachedFile = new File(getFullPhotoDirectory() + new File(photo.getPictureurl()).getName());
                return  cachedFile.exists() ? cachedFile.getAbsolutePath() : (itemRecord.getHttpheader() + photo.getPictureurl());
            }
        });
        // 加入第一项为拍摄图片
        VDPicture item = new VDPicture();
        // The adapter is still empty here, so this placeholder sits at position 0. savePicture
        // inserts new pictures at 1 and loaded pictures are appended after it, unless the record
        // is read-only, in which case setNewData replaces the whole list and the placeholder
        // disappears.
        item.setId(-111);
        adapterInspectPicture.addData(item);
    }

    /**
     * Keeps the rs2Count/rs3Count tallies and the record's sub-records in step with a status
     * chosen for itemSub. A newvalue above 0 is a new status, and itemSub.getRs() is taken as the
     * status it replaces. A newvalue below 1 counts itemSub's own status and leaves the record
     * untouched.
     */
    @Override
    public void onItemSubValueChanged(VDInspectItemSub itemSub, int newvalue) {

        // Example: newvalue 2 with getRs() 3 gives oldvalue 2, so rs2Count rises by one and
        // rs3Count falls by one. newvalue 0 with getRs() 2 also gives 2, but only rs2Count rises.
        int oldvalue = newvalue < 1 ? itemSub.getRs() : newvalue;
        if (oldvalue == 2) {
            rs2Count ++;
            // Decrements are floored at zero, so a tally never goes negative.
            if (newvalue > 0 && itemSub.getRs() == 3) rs3Count = Math.max(0, -- rs3Count);
        } else if (oldvalue == 3) {
            rs3Count ++;
            if (newvalue > 0 && itemSub.getRs() == 2) rs2Count = Math.max(0, -- rs2Count);
        } else {
            if (newvalue > 0) {
                if (itemSub.getRs() == 2) rs2Count = Math.max(0, -- rs2Count);
                else if (itemSub.getRs() == 3) rs3Count = Math.max(0, -- rs3Count);
            }
        }


        if (newvalue > 0) {
            VDItemSubRecord record = new VDItemSubRecord();
            record.setRecord_id(mRecordid);
            record.setItem_id(itemSub.getItemid());
            record.setItem_sub_id(itemSub.getItemsubid());
            record.setRs(newvalue);
            // 生成了一个记录
            switch (newvalue) {
                case 1:
                    record.setRs_txt(itemSub.getStatus_1());
                    break;
                case 2:
                    record.setRs_txt(itemSub.getStatus_2());
                    break;
                case 3:
                    record.setRs_txt(itemSub.getStatus_3());
                    break;
                // Statuses other than 1 to 3 return here without storing a record, though the
                // tallies above have already changed.
                default:
                    return;
            }
            // 如果已经存在，更新状态，否则加入齐
            int ridx = itemRecord.getItemSubRecords().indexOf(record);
            if (ridx >-1) {
                itemRecord.getItemSubRecords().get(ridx).setRs(newvalue);
                itemRecord.getItemSubRecords().get(ridx).setRs_txt(record.getRs_txt());
            } else {
                itemRecord.getItemSubRecords().add(record);
            }
        }
    }

    /**
     * Picks a fresh random .jpg name in the photo directory and opens the camera with request code
     * 201. The flag is cleared first so that a photo is saved only after onActivityResult reports
     * success for this request.
     */
    protected void requestTakePhoto() {
        doSavePicture = false;
        String filename = getFullPhotoDirectory() + UUID.randomUUID().toString() + ".jpg";
        mPhotoPath = filename;
        Utils.openPhotoCamera(this,  filename, 201);
    }


    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // The server learns the picture only by its file name, record id and item id, with type
        // code 100. The file itself is resized and uploaded in savePicture after the server
        // accepts the entry.
        if (doSavePicture) {
            VDPicture pic = new VDPicture();
            File f = new File(mPhotoPath);
            pic.setRecordid(mRecordid);
            pic.setItemid(mItem.getItemid());
            pic.setPicturetypecode(100);
            pic.setPictureurl(f.getName());
            savePicture(pic);
        }
        // Cleared even when no save was attempted, so one camera result leads to at most one
        // add_picture request.
        doSavePicture = false;
        // The record is loaded only once, on the first connection whose request could be sent.
        if (inited) return;
        inited = true;
        loadInpectItemRecord();
    }

    /**
     * 保存拍摄图片
     * @param picture
     */
    private void savePicture(final VDPicture picture) {
        // Sends add_picture. On a non-negative result the server's copy of the picture is parsed
        // from the data, the local file is shrunk with createWorkPhoto to 800 by 600, and it is
        // handed to uploadPicture. Every callback path closes the progress dialog at the end.
        Misc.ProgressDialog(this, this.getString(R.string.progress_msg_saving));
        if (!ServiceHelper.sendRpcMessage(mService, "add_picture", Utils.objToJson(picture), new SmackRPCCallback() {
            @Override
            public void proccessMessage(String message) {
                if (TextUtils.isEmpty(message)) {
                    Misc.toast("连接服务器超时");
                } else {
                    RPCResponse ret = Utils.jsonToObj(message, RPCResponse.class);
                    if (ret == null) {
                        Misc.toast(getString(R.string.error_server_data));
                    } else {
                        Misc.toast(ret.getMessage());
                        if (ret.getResult() >= 0) {
                            VDPicture picture = Utils.jsonToObj(ret.getData(), VDPicture.class);
                            if (picture == null) Misc.toast(getString(R.string.error_data_error));
                            else {
                                // 在此裁剪图片
                                ImageThumbnail.createWorkPhoto(mPhotoPath, 800, 600);
                                if (!uploadPicture(mPhotoPath, picture)) {
                                    Misc.toast("图片上传服务启动失败");
                                }
                                // Position 1 places the new picture directly after the camera
                                // tile; it is added whatever uploadPicture returned.
                                adapterInspectPicture.addData(1, picture);
                            }
                        }
                    }
                }
                Misc.closePDialog();
            }
        })) {
            // A false return from sendRpcMessage means no request went out and no callback will
            // run, so the dialog is closed here.
            Misc.closePDialog();
            Misc.toast("后台服务异常");
        }
    }

    /**
     * 删除图片
     * @param picture
     */
    private void removePicture(final VDPicture picture) {
        // Sends remove_picture with the picture's JSON and drops the entry at removePicIndex only
        // on a non-negative result; after a timeout or a bad reply the tile stays.
        Misc.ProgressDialog(this, this.getString(R.string.progress_msg_saving));
        if (!ServiceHelper.sendRpcMessage(mService, "remove_picture", Utils.objToJson(picture), new SmackRPCCallback() {
            @Override
            public void proccessMessage(String message) {
                if (TextUtils.isEmpty(message)) {
                    Misc.toast("连接服务器超时");
                } else {
                    RPCResponse ret = Utils.jsonToObj(message, RPCResponse.class);
                    if (ret == null) {
                        Misc.toast(getString(R.string.error_server_data));
                    } else {
                        Misc.toast(ret.getMessage());
                        if (ret.getResult() >= 0) {
                            adapterInspectPicture.remove(removePicIndex);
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
     * 加载检测项目详情
     */
    private void loadInpectItemRecord() {
        // Asks for the saved record by record id and item id, both sent as strings. Any failure
        // (an empty reply, an unparsable reply, a negative result or unparsable data) shows a
        // toast and closes the activity.
        Misc.ProgressDialog(this, this.getString(R.string.progress_msg_loading));
        Map params = new HashMap(2);
        params.put("recordid", mRecordid + "");
        params.put("itemid", mItem.getItemid() + "");
        if (!ServiceHelper.sendRpcMessage(mService, "get_inspectitem_record", params, new SmackRPCCallback() {
            @Override
            public void proccessMessage(String message) {
                boolean loadOK = true;
                if (TextUtils.isEmpty(message)) {
                    Misc.toast("连接服务器超时");
                    loadOK = false;
                } else {
                    RPCResponse ret = Utils.jsonToObj(message, RPCResponse.class);
                    if (ret == null) {
                        Misc.toast(getString(R.string.error_server_data));
                        loadOK = false;
                    } else {
                        if (ret.getResult() < 0) {
                            Misc.toast(ret.getMessage());
                            loadOK = false;
                        } else {
                            itemRecord = Utils.jsonToObj(ret.getData(), VDInspectItemRecord.class);
                            if (itemRecord == null) {
                                Misc.toast(getString(R.string.error_data_error));
                                loadOK = false;
                            }
                        }
                    }
                }
                if (loadOK) {
                    // A status of 200 or above makes the screen read-only: sub-items, memo,
                    // picture deletion and saving are all blocked.
                    editable = itemRecord.getRecord_status() >= 200?false:true;
                    adapterInspectItemSub.setEditable(editable);
                    // The ids are overwritten with the local values, so the record sent on save
                    // always names this record and item.
                    itemRecord.setRecord_id(mRecordid);
                    itemRecord.setItem_id(mItem.getItemid());
                    for (VDItemSubRecord record:itemRecord.getItemSubRecords()) {
                        // A bare VDInspectItemSub holding only item id and sub id serves as the
                        // lookup key; saved sub-records with no matching sub-item are skipped.
                        VDInspectItemSub it = new VDInspectItemSub();
                        it.setItemid(record.getItem_id());
                        it.setItemsubid(record.getItem_sub_id());
                        int idx = mItem.getItemSubs().indexOf(it);
                        if (idx < 0) continue;
                        mItem.getItemSubs().get(idx).setRs(record.getRs());
                    }
                    rs2Count = 0;
                    rs3Count = 0;
                    etMemo.setText(itemRecord.getMemo());
                    adapterInspectItemSub.setNewData(mItem.getItemSubs());
                    if (editable) adapterInspectPicture.addData(itemRecord.getPictures());
                    else adapterInspectPicture.setNewData(itemRecord.getPictures());
                    etMemo.setEnabled(editable);
                    // From here on the pictures live only in the adapter, and clearing them keeps
                    // them out of the JSON sent by processSaveAndNext.
                    itemRecord.setPictures(null);
                } else {
                    finish();
                }
                Misc.closePDialog();
            }
        })) {
            // Clearing inited lets the next onServiceConnected try the load again.
            inited = false;
            Misc.toast("后台服务异常");
            Misc.closePDialog();
        }
    }
    /**
     * Sends the memo and sub-records as one add_inspectitem_record request. On success the updated
     * item goes back to the caller with RESULT_OK and the activity finishes; otherwise it stays
     * open.
     */
    @Override
    protected void processSaveAndNext(boolean nextItem) {
        super.processSaveAndNext(nextItem);
        // The base handler runs first, even for a read-only record; nothing is sent after this
        // check fails.
        if (!editable) {
            Misc.toast("检测已完成，无法修改数据");
            return;
        }
        itemRecord.setMemo(etMemo.getText().toString());
        Misc.ProgressDialog(this, this.getString(R.string.progress_msg_saving));
        if (!ServiceHelper.sendRpcMessage(mService, "add_inspectitem_record", Utils.objToJson(itemRecord), new SmackRPCCallback() {
            @Override
            public void proccessMessage(String message) {
                if (TextUtils.isEmpty(message)) {
                    Misc.toast("连接服务器超时");
                } else {
                    RPCResponse ret = Utils.jsonToObj(message, RPCResponse.class);
                    if (ret == null) {
                        Misc.toast(getString(R.string.error_server_data));
                    } else {
                        Misc.toast(ret.getMessage());
                        if (ret.getResult() >= 0) {
                            Intent result = new Intent();
                            result.putExtra("inspect_item", mItem);
                            setResult(RESULT_OK, result);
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
     * For a read-only record the base menu is never built, so its actions are absent; returning
     * true still lets the menu display.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!editable) return true;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 201:    // 拍摄照片上传至服务器
                if (resultCode == RESULT_OK) {
                    doSavePicture = true;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1001: // 无SD卡权限
                if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Misc.toast("应用无SD卡权限，无法运行，请检查权限设置");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
