/*
 * Binds an inspection-report preview list that mixes section headers and inspected items in one
 * RecyclerView. The constructor registers view type 100 for header rows and 110 for item rows, and
 * convert branches on the holder's view type. A header row shows only its title. An item row shows
 * the item name and rebuilds a wrapping container with one inflated TextView per sub-item, colored
 * and suffixed according to that sub-item's result code.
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
import com.qs.qserp.model.vd.DataInspectItemPreview;

import java.util.List;

public class AdapterReportPreviewItem extends BaseMultiItemQuickAdapter<DataInspectItemPreview, BaseViewHolder> {
    /**
     * Used in convert to obtain the layout inflater and the color resources for sub-item results.
     */
    private Context mContext;

    public AdapterReportPreviewItem(Context context, List<DataInspectItemPreview> data, int resData, int resHeader) {
        super(data);
        //数据
        addItemType(110, resData);
        //添加头部
        addItemType(100, resHeader);

        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, DataInspectItemPreview item) {
        // Any view type other than 100 falls into the item branch, so an unregistered type is
        // bound as an item row.
        int type = helper.getItemViewType();
        switch (type) {
            case 100:
                helper.setText(R.id.tv_title, item.header);
                break;
            default:
                helper.setText(R.id.tv_itemname, item.item.getName());
                ViewGroup view = helper.getView(R.id.auto_wraped_layout_status);
                // Holders are recycled, so the children added for an earlier item must be cleared
                // first; otherwise sub-item labels would pile up across rows.
                view.removeAllViews();
                List<VDInspectItemSub> list = item.item.getItemSubs();
                LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (VDInspectItemSub i : list) {
                    // Inflating with attachToRoot false takes layout params from the container,
                    // while addView below does the actual attaching.
                    TextView textview = (TextView) mInflater.inflate(R.layout.view_report_preview_item_status, view, false);
                    textview.setText(i.getName());
                    textview.append("  ");
                    // The result code picks both color and status text: 1, 2 and 3 use the
                    // matching color resource and status_1, status_2 or status_3 text, while 0 or
                    // any other value shows dark gray and "未检测". For example, rs 2 on a sub-item
                    // named "Brake" gives "Brake  " plus getStatus_2() in the rs2 color.
                    switch (i.getRs()) {
                        case 1:
                            textview.setTextColor(mContext.getResources().getColor(
                                    R.color.inspect_item_sub_rs1_bg_checked));
                            textview.append(i.getStatus_1());
                            break;
                        case 2:
                            textview.setTextColor(mContext.getResources().getColor(
                                    R.color.inspect_item_sub_rs2_bg_checked));
                            textview.append(i.getStatus_2());
                            break;
                        case 3:
                            textview.setTextColor(mContext.getResources().getColor(
                                    R.color.inspect_item_sub_rs3_bg_checked));
                            textview.append(i.getStatus_3());
                            break;
                        case 0:
                        default:
                            textview.setTextColor(Color.DKGRAY);
                            textview.append("未检测");
                            break;
                    }
                    view.addView(textview);
                }
        }
    }
}
