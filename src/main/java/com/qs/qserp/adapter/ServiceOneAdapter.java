/*
 * Lists service sub-category names and hides img_more on every row, so this list shows names only
 * with no selection indicator.
 */
package com.qs.qserp.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPServiceCategorySub;

public class ServiceOneAdapter extends BaseQuickAdapter<ERPServiceCategorySub, BaseViewHolder> {

    public ServiceOneAdapter(int layoutResId) {
        super(layoutResId);
    }


    @Override
    protected void convert(BaseViewHolder helper, ERPServiceCategorySub item) {
       helper.setText(R.id.txt_name,item.getName());
       // The hide is applied on each bind, so no row ever shows the image.
       helper.getView(R.id.img_more).setVisibility(View.GONE);
    }
}
