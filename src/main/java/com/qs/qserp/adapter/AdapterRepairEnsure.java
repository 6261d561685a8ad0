/*
 * Multi-type list for confirming repairs. Header rows show a title. Data rows of type 110 list the
 * inspect item's sub-results as colored texts and color the title bar by the highest rs. Each data
 * row also carries a three-way RadioGroup for the repair method, which is restored from the item's
 * repair_method at bind time and written back when the user changes it. Values 1, 2 and 3 map to
 * rb_self, rb_other and rb_next in both directions.
 */
package com.qs.qserp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorlalin.domain.vd.VDInspectItemSub;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.DataRepairEnsureItem;

import java.util.List;

public class AdapterRepairEnsure extends BaseMultiItemQuickAdapter<DataRepairEnsureItem, BaseViewHolder> {
    private Context mContext;

    /**
     * resData is the layout for type 110; the three header types share the resHeader layout.
     */
    public AdapterRepairEnsure(Context context, List<DataRepairEnsureItem> data, int resData, int resHeader) {
        super(data);
        addItemType(110, resData);
        addItemType(100, resHeader);
        addItemType(101, resHeader);
        addItemType(102, resHeader);

        mContext = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, DataRepairEnsureItem item) {
        switch (helper.getItemViewType()) {
            // Grouping default with the header cases binds any type other than 110 as a header
            // showing item.header.
            default:
            case 100:
            case 101:
            case 102:
                helper.setText(R.id.tv_title, item.header);
                break;
            case 110:
                helper.setText(R.id.tv_itemname, item.item.getInspectItem().getName());
                // Starting at 0 means an item with no sub-items, or with all rs at 0 or below,
                // gets the "good" title.
                int maxStatus = 0;


                ViewGroup mRadioGroupParent = helper.getView(R.id.auto_wraped_layout_status);
                // Recycled rows still hold the previous item's status texts, so they are removed
                // before the new ones are added.
                mRadioGroupParent.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // rs values 1 to 3 pick the matching status text and checked color; any other
                // value shows a gray "not inspected" text.
                for (VDInspectItemSub item_sub : item.item.getInspectItem().getItemSubs()) {
                    if (item_sub.getRs() > maxStatus) {
                        maxStatus = item_sub.getRs();
                    }
                    TextView textView = (TextView) inflater.inflate(R.layout.view_report_preview_item_status, mRadioGroupParent, false);

                    textView.setText(item_sub.getName());
                    textView.append("  ");
                    switch (item_sub.getRs()) {
                        case 1:
                            textView.setTextColor(mContext.getResources().getColor(R.color.inspect_item_sub_rs1_bg_checked));
                            textView.append(item_sub.getStatus_1());
                            break;
                        case 2:
                            textView.setTextColor(mContext.getResources().getColor(R.color.inspect_item_sub_rs2_bg_checked));
                            textView.append(item_sub.getStatus_2());
                            break;
                        case 3:
                            textView.setTextColor(mContext.getResources().getColor(R.color.inspect_item_sub_rs3_bg_checked));
                            textView.append(item_sub.getStatus_3());
                            break;
                        default:
                            textView.append("未检测");
                            textView.setTextColor(Color.DKGRAY);
                            break;
                    }

                    mRadioGroupParent.addView(textView);
                }
                // For example, sub-items with rs 1 and 2 give a maximum of 2 and the watch label.
                // A maximum of 3 gives the urgent label, and 1 or less gives the good label.
                if (maxStatus > 2) {
                    helper.setBackgroundColor(R.id.constraint_title, mContext.getResources().getColor(R.color.inspect_item_sub_rs3_bg_checked));
                    helper.setText(R.id.tv_inspect_state, "急需处理");
                } else if (maxStatus > 1) {
                    helper.setBackgroundColor(R.id.constraint_title, mContext.getResources().getColor(R.color.inspect_item_sub_rs2_bg_checked));
                    helper.setText(R.id.tv_inspect_state, "密切关注");
                } else {
                    helper.setBackgroundColor(R.id.constraint_title, mContext.getResources().getColor(R.color.inspect_item_sub_rs1_bg_checked));
                    helper.setText(R.id.tv_inspect_state, "状况良好");
                }
                // The listener is removed before the programmatic check or clearCheck, because
                // both fire onCheckedChanged. Leaving it attached would let restoring the saved
                // state run the write-back listener.
                RadioGroup mRadioGroup = helper.getView(R.id.rg_repair_type);
                // Repair method 1, 2 and 3 map to rb_self, rb_other and rb_next; any other value
                // clears the group so no button shows as checked.
                mRadioGroup.setOnCheckedChangeListener(null);
                switch (item.item.getRepair_method()) {
                    default:
                        mRadioGroup.clearCheck();
                        break;
                    case 1:
                        mRadioGroup.check(R.id.rb_self);
                        break;
                    case 2:
                        mRadioGroup.check(R.id.rb_other);
                        break;
                    case 3:
                        mRadioGroup.check(R.id.rb_next);
                        break;
                }
                // The listener is attached only after the saved method has been restored, so only
                // user choices reach it.
                mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The item is looked up by the holder's position when the event fires, not
                        // captured at bind time.
                        DataRepairEnsureItem repairEnsureItem = getItem(helper.getLayoutPosition());
                        // Any id other than the three buttons, such as -1 when the group is
                        // cleared, stores 0. On the next bind, 0 falls to the default case and
                        // clears the group.
                        int repair_method = 0;
                        switch (checkedId) {
                            case R.id.rb_self:
                                repair_method = 1;
                                break;
                            case R.id.rb_other:
                                repair_method = 2;
                                break;
                            case R.id.rb_next:
                                repair_method = 3;
                                break;
                            default:
                                break;
                        }
                        // The value goes straight into the model with no callback. It is read back
                        // by the switch above on the next bind.
                        repairEnsureItem.item.setRepair_method(repair_method);
                    }
                });
                break;
        }
    }
}
