/*
 * Lists technicians by surname, with a selection icon drawn from each item's nativeSelected flag:
 * icon_hover when selected, icon_act otherwise. The flag is only read here, so callers toggle it
 * and refresh the row.
 */
package com.qs.qserp.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPUserRole;

/**
 * 选择技师
 */
public class AdapterChooseEngineer extends BaseQuickAdapter<ERPUserRole, BaseViewHolder> {


    public AdapterChooseEngineer(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ERPUserRole item) {
        ImageView img_select = helper.getView(R.id.img_select);
        helper.setText(R.id.txt_name, item.getSurname());
        if (item.nativeSelected) {
            img_select.setImageResource(R.mipmap.icon_hover);
        } else {
            img_select.setImageResource(R.mipmap.icon_act);
        }

    }

}
