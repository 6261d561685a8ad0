/*
 * Shows each goods type as a single name row, and choice handling is left to the adapter's
 * standard item click listener.
 */
package com.qs.qserp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorlalin.domain.erp.ERPGoodsType;
import com.qs.qserp.R;

public class AdapterGoods extends BaseQuickAdapter<ERPGoodsType, BaseViewHolder> {

    public AdapterGoods(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ERPGoodsType item) {
        helper.setText(R.id.txt_name, item.getName());

    }
}
