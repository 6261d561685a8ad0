/*
 * Multi-type list for an inspection report. Header rows of types 100, 101 and 102 show
 * item.header. Data rows of type 110 list each sub-item as a colored "name  status" text. The
 * title bar color and the state label come from the highest rs among that item's sub-items. The
 * memo line is visible only when that highest rs is 1 or less.
 */
package com.qs.qserp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorlalin.domain.vd.VDInspectItemSub;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.DataInspectItemReport;

import java.util.List;

public class AdapterInspectReportItem extends BaseMultiItemQuickAdapter<DataInspectItemReport, BaseViewHolder> {
    private Context mContext;

    /**
     * resData is the layout for type 110; the three header types share the resHeader layout.
     */
    public AdapterInspectReportItem(Context context, List<DataInspectItemReport> data, int resData, int resHeader) {
        super(data);
        addItemType(110, resData);
        addItemType(100, resHeader);
        addItemType(101, resHeader);
        addItemType(102, resHeader);

        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, DataInspectItemReport item) {
        switch (helper.getItemViewType()) {
            // Placing default with the header cases binds any type other than 110 as a header
            // showing item.header.
            default:
            case 100:
            case 101:
            case 102:
                helper.setText(R.id.tv_title, item.header);
                break;
            case 110:
                helper.setText(R.id.tv_itemname, item.item.getName());
                // The maximum starts at 0, so an item with no sub-items, or with all rs at 0 or
                // below, falls into the "good" branch.
                int maxStatus = 0;

                ViewGroup mRadioGroupParent = helper.getView(R.id.auto_wraped_layout_status);
                // Recycled rows still hold the previous item's status texts, so they are cleared
                // before new ones are added.
                mRadioGroupParent.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                for (VDInspectItemSub item_sub : item.item.getItemSubs()) {
                    if (item_sub.getRs() > maxStatus) {
                        maxStatus = item_sub.getRs();
                    }
                    TextView textView = (TextView) inflater.inflate(R.layout.view_report_preview_item_status, mRadioGroupParent, false);

                    textView.setText(item_sub.getName());
                    // Two spaces separate the sub-item name from its status text.
                    textView.append("  ");
                    // rs values 1 to 3 pick the matching status text and checked color. Any other
                    // value shows a fixed "not inspected" text in dark gray.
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
                // The memo text is set for every data row; the branch below decides whether it is
                // visible.
                helper.setText(R.id.tv_itemsub_memo, "说明：" + item.item.getMemo());
                // For example, rs values 1, 3 and 2 give a maximum of 3, the urgent label and a
                // hidden memo. Values 1 and 2 give the watch label. All 1s give the good label
                // with the memo shown. setGone with true hides the view.
                if (maxStatus > 2) {
                    helper.setBackgroundColor(R.id.constraint_title, mContext.getResources().getColor(R.color.inspect_item_sub_rs3_bg_checked));
                    helper.setText(R.id.tv_inspect_state, "急需处理");
                    helper.setGone(R.id.tv_itemsub_memo, true);
                } else if (maxStatus > 1) {
                    helper.setBackgroundColor(R.id.constraint_title, mContext.getResources().getColor(R.color.inspect_item_sub_rs2_bg_checked));
                    helper.setText(R.id.tv_inspect_state, "密切关注");
                    helper.setGone(R.id.tv_itemsub_memo, true);
                } else {
                    helper.setBackgroundColor(R.id.constraint_title, mContext.getResources().getColor(R.color.inspect_item_sub_rs1_bg_checked));
                    helper.setText(R.id.tv_inspect_state, "状况良好");
                    helper.setGone(R.id.tv_itemsub_memo, false);
                }
                break;
        }
    }
}
