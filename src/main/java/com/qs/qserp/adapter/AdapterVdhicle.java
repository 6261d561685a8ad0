package com.qs.qserp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorlalin.domain.vd.VDRecord;

/**
 * convert sets nothing, so each row shows its layout exactly as inflated.
 */
public class AdapterVdhicle extends BaseQuickAdapter<VDRecord, BaseViewHolder> {

    public AdapterVdhicle(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, VDRecord item) {
    }
}
