package com.qs.qserp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Rows of placeholder strings: convert sets nothing, so each row shows its layout exactly as inflated.
 */
public class AdapterStockAccess extends BaseQuickAdapter<String, BaseViewHolder> {

    public AdapterStockAccess(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
    }
}
