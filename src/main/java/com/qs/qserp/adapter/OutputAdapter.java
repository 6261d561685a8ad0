/*
 * Shows each stock depot entry as the depot name followed by its quantity in parentheses.
 */
package com.qs.qserp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorlalin.domain.erp.ERPStockDepot;
import com.qs.qserp.R;

public class OutputAdapter extends BaseQuickAdapter<ERPStockDepot,BaseViewHolder> {
    public OutputAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ERPStockDepot item) {
        // For example, a depot named "Main" holding 8 shows "Main(8)".
        helper.setText(R.id.txt_name, item.getDepot().getName()+"("+item.getNum()+")");
    }
}
