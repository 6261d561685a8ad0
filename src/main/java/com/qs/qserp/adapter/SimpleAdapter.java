/*
 * Single-choice list of ItemBean labels in which the selected row uses inverted colors. select
 * marks exactly one position and redraws, and setData replaces the backing list outright. Colors
 * come from the Resources passed in at construction.
 */
package com.qs.qserp.adapter;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.ItemBean;

import java.util.List;

public class SimpleAdapter extends BaseQuickAdapter<ItemBean, BaseViewHolder> {

    /**
     * Supplies the bg_color and white colors used in convert.
     */
    private Resources resources;

    public SimpleAdapter(int layoutResId, List<ItemBean> data, Resources resources) {
        super(layoutResId, data);
        this.resources = resources;
    }

    @Override
    protected void convert(BaseViewHolder holder, ItemBean item) {
        View view = holder.getView(R.id.rl_item);
        TextView textView = ((TextView) holder.getView(R.id.txt_item));
        // Selected rows get a bg_color background with white text, and other rows swap the two
        // colors. Both colors are set every time because holders are recycled.
        if (item.selected) {
            view.setBackgroundColor(resources.getColor(R.color.bg_color));
            textView.setTextColor(resources.getColor(R.color.white));
            textView.setText(item.itemName);
        } else {
            view.setBackgroundColor(resources.getColor(R.color.white));
            textView.setTextColor(resources.getColor(R.color.bg_color));
            textView.setText(item.itemName);
        }
    }


    public void setData(List<ItemBean> dataList) {
        // The passed list itself becomes the backing list, so later changes to it appear on the
        // next notify.
        this.mData = dataList;
        notifyDataSetChanged();
    }

    /**
     * No index is stored here; selection lives only in each item's flag, and a position outside
     * the list clears them all.
     */
    public void select(int position) {
        int size = mData.size();
        for (int i = 0; i < size; i++) {
            ItemBean itemBean = mData.get(i);
            if (i == position) {
                itemBean.selected = true;
            } else {
                itemBean.selected = false;
            }
        }
        notifyDataSetChanged();
    }

}
