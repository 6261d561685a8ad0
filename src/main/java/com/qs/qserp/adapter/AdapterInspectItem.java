/*
 * Renders an inspection sheet as a mixed list of category headers (type 100) and item rows (type
 * 110), each using the layout passed in. Each item row lists its sub-items as inflated status
 * labels whose color and text follow the sub-item's result code. The attach overrides pass header
 * type 100 to FullSpanUtil, so headers can span the full row width in grid-style layouts.
 */
package com.qs.qserp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorlalin.domain.vd.VDInspectItemSub;
import com.oushangfeng.pinnedsectionitemdecoration.utils.FullSpanUtil;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.InspectItemDetail;

import java.util.List;

public class AdapterInspectItem extends BaseMultiItemQuickAdapter<InspectItemDetail, BaseViewHolder> {

    private Context mContext;

    public AdapterInspectItem(Context context, List<InspectItemDetail> data, int layout_item, int layout_header) {
        super(data);
        addItemType(110, layout_item);
        addItemType(100, layout_header);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, InspectItemDetail item) {
        switch (helper.getItemViewType()) {
            case 100:
                helper.setText(R.id.tv_title, item.category.getName());
                break;
            // Any type other than 100 is treated as an item row.
            default:
                helper.setText(R.id.tv_itemname, item.item.getName());
                ViewGroup group = helper.getView(R.id.auto_wraped_layout_status);
                // Recycled rows still hold labels from their last item, so they are cleared before
                // new ones are added.
                group.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (VDInspectItemSub subItem : item.item.getItemSubs()) {
                    // The label is inflated with the group as parent for its layout params but not
                    // attached, since addView attaches it after the text is set.
                    TextView textview = (TextView) inflater.inflate(R.layout.view_inspect_item_status, group, false);
                    textview.setText(subItem.getName());
                    textview.append("  ");
                    // Result codes 1, 2 and 3 each pick their own color and matching status text.
                    // Any other code, such as 0, shows 未检测 in dark gray.
                    switch (subItem.getRs()) {
                        case 1:
                            textview.setTextColor(mContext.getResources().getColor(R.color.inspect_item_sub_rs1_bg_checked));
                            textview.append(subItem.getStatus_1());
                            break;
                        case 2:
                            textview.setTextColor(mContext.getResources().getColor(R.color.inspect_item_sub_rs2_bg_checked));
                            textview.append(subItem.getStatus_2());
                            break;
                        case 3:
                            textview.setTextColor(mContext.getResources().getColor(R.color.inspect_item_sub_rs3_bg_checked));
                            textview.append(subItem.getStatus_3());
                            break;
                        default:
                            textview.append("未检测");
                            textview.setTextColor(Color.DKGRAY);
                            break;
                    }

                    group.addView(textview);
                }
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, 100);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        FullSpanUtil.onViewAttachedToWindow(holder, this, 100);
    }

}
