/*
 * Binds each VDInspectItemSub row to its name plus up to three inflated radio buttons, one for
 * each non-empty status text. The editable flag and the optional OnInspectItemSubValueChanged
 * callback are adapter-wide fields that every bind reads. A user selection first goes to the
 * callback and is then written back into the item with setRs. Because the button id equals the
 * status index, the checked id and the stored rs share the same 1 to 3 numbering.
 */
package com.qs.qserp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorlalin.domain.vd.VDInspectItemSub;
import com.qs.qserp.R;

import java.util.List;

public class AdapterInspectItemSub extends BaseQuickAdapter<VDInspectItemSub, BaseViewHolder> {

    /**
     * Used only to obtain the LayoutInflater for the status buttons.
     */
    private Context mContext;
    /**
     * Defaults to true and becomes the enabled state of every status button at bind time.
     */
    private boolean editable = true;
    /**
     * May stay null; each use checks it first.
     */
    private OnInspectItemSubValueChanged mOnItemSubValueChanged;

    public AdapterInspectItemSub(Context context, int layoutResId) {
        super(layoutResId);
        mContext = context;
    }

    public AdapterInspectItemSub(Context context, int layoutResId, @Nullable List<VDInspectItemSub> data) {
        super(layoutResId, data);
        mContext = context;
    }

    public void setOnItemSubValueChanged(OnInspectItemSubValueChanged mItemSubValueChanged) {
        this.mOnItemSubValueChanged = mItemSubValueChanged;
    }

    /**
     * Only rows bound after this call pick up the new value, so rows already on screen keep their
     * old enabled state until they are rebound, for example through notifyDataSetChanged.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final VDInspectItemSub item) {
        helper.setText(R.id.tv_name, item.getName());
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RadioGroup mRadioGroup = helper.getView(R.id.rg_result);
        ViewGroup mRadioGroupParent = helper.getView(R.id.auto_wraped_layout_status);
        // Holders are recycled, so the buttons from the previously bound item must be removed
        // first, or buttons would pile up in the row.
        mRadioGroupParent.removeAllViews();

        // TextUtils.isEmpty treats null and "" alike, so a status with no text gets no button.
        if (!TextUtils.isEmpty(item.getStatus_1())) {
            RadioButton mRadioButton =
                    (RadioButton) inflater.inflate(R.layout.view_radiobutton_inspect_item_sub_rs, mRadioGroupParent, false);

            // The id is the status index, so an item with rs 2 and all three statuses shows the
            // second button checked and the others unchecked.
            mRadioButton.setId(1);
            mRadioButton.setText(item.getStatus_1());
            mRadioButton.setChecked(item.getRs() == 1);
            // Each of the three indexes has its own background selector.
            mRadioButton.setBackgroundResource(R.drawable.selector_inspect_item_rs1_bg);
            mRadioButton.setEnabled(editable);

            mRadioGroupParent.addView(mRadioButton);
        }

        if (!TextUtils.isEmpty(item.getStatus_2())) {
            RadioButton mRadioButton =
                    (RadioButton) inflater.inflate(R.layout.view_radiobutton_inspect_item_sub_rs, mRadioGroupParent, false);
            mRadioButton.setId(2);
            mRadioButton.setText(item.getStatus_2());
            mRadioButton.setChecked(item.getRs() == 2);
            mRadioButton.setBackgroundResource(R.drawable.selector_inspect_item_rs2_bg);
            mRadioButton.setEnabled(editable);

            mRadioGroupParent.addView(mRadioButton);
        }

        if (!TextUtils.isEmpty(item.getStatus_3())) {
            RadioButton mRadioButton =
                    (RadioButton) inflater.inflate(R.layout.view_radiobutton_inspect_item_sub_rs, mRadioGroupParent, false);
            mRadioButton.setId(3);
            mRadioButton.setText(item.getStatus_3());
            mRadioButton.setChecked(item.getRs() == 3);
            mRadioButton.setBackgroundResource(R.drawable.selector_inspect_item_rs3_bg);
            mRadioButton.setEnabled(editable);

            mRadioGroupParent.addView(mRadioButton);
        }

        // The callback receives -1 on every bind, before any user choice, so the listener hears
        // about each item as it is displayed.
        if (mOnItemSubValueChanged != null) {
            mOnItemSubValueChanged.onItemSubValueChanged(item, -1);
        }
        // Setting a new listener on each bind replaces the one left from the recycled holder's
        // previous item.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The item is looked up by the holder's position when the event fires, not when
                // the row was bound.
                VDInspectItemSub mInspectItemSub = getItem(helper.getLayoutPosition());
                if (mOnItemSubValueChanged != null) {
                    // The callback runs before setRs, so it can still read the old rs from the
                    // item while checkedId carries the new value.
                    mOnItemSubValueChanged.onItemSubValueChanged(mInspectItemSub, checkedId);
                }
                mInspectItemSub.setRs(checkedId);
            }
        });
    }


    /**
     * newValue is either a status index from a user selection or -1 from a bind.
     */
    public interface OnInspectItemSubValueChanged {
        void onItemSubValueChanged(VDInspectItemSub inspectItemSub, int newValue);
    }

}
