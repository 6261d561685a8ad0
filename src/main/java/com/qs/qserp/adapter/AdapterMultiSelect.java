/*
 * Lists ERPUserRole entries by surname with an icon that reflects each item's nativeSelected flag.
 * The adapter only reads the flag, so a changed flag shows up only after the row is rebound.
 */
package com.qs.qserp.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPUserRole;

public class AdapterMultiSelect extends BaseQuickAdapter<ERPUserRole, BaseViewHolder> {
    public AdapterMultiSelect(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ERPUserRole item) {
        ImageView img_select = helper.getView(R.id.img_select);
        helper.setText(R.id.txt_name,item.getSurname());
        // Both branches set the image because recycled views keep the previous item's icon.
        if (item.nativeSelected){
            img_select.setImageResource(R.mipmap.icon_hover);
        }else{
            img_select.setImageResource(R.mipmap.icon_act);
        }
    }
}
