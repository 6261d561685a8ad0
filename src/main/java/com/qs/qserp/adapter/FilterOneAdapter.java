/*
 * Single-choice list of service sub-categories. select stores the chosen index, sets
 * nativeSelected on the item at that position, clears it on all others, and redraws. convert picks
 * the selected or unselected icon from each item's flag. getSelected returns the item at the
 * stored index, or null.
 */
package com.qs.qserp.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPServiceCategorySub;

public class FilterOneAdapter extends BaseQuickAdapter<ERPServiceCategorySub, BaseViewHolder> {

    public FilterOneAdapter(int layoutResId) {
        super(layoutResId);

    }

    /**
     * -1 means nothing has been chosen yet, which makes getSelected return null.
     */
    private int selected = -1;

    @Override
    protected void convert(BaseViewHolder helper, ERPServiceCategorySub item) {
        helper.setText(R.id.txt_name, item.getName());
        ImageView img = ((ImageView) helper.getView(R.id.img_more));
        if (item.nativeSelected) {
            img.setImageResource(R.mipmap.icon_select);
        } else {
            img.setImageResource(R.mipmap.icon_no_select);
        }
    }


    public void select(int position) {
        selected = position;
        int size = mData.size();
        // A position outside the list clears every flag, but the stored index still changes.
        for (int i = 0; i < size; i++) {
            ERPServiceCategorySub itemBean = mData.get(i);
            if (position == i) {
                itemBean.nativeSelected = true;
            } else {
                itemBean.nativeSelected = false;
            }
        }
        // A full refresh is needed because the flags of two rows change at once: the newly chosen
        // row and the previously chosen one.
        notifyDataSetChanged();
    }

    public ERPServiceCategorySub getSelected() {
        if (selected >= 0 && selected <= getData().size()) {
            return getItem(selected);
        }
        return null;
    }
}
