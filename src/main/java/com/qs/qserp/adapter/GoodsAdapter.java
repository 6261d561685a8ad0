/*
 * Binds goods line items: name, unit price, count, and a line total computed as price times count.
 * A row whose delete flag is 1 hides its rl_goods container.
 */
package com.qs.qserp.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPGoodsSnp;

import java.util.List;

public class GoodsAdapter extends BaseQuickAdapter<ERPGoodsSnp,BaseViewHolder> {

    public GoodsAdapter(int layoutResId, List<ERPGoodsSnp> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ERPGoodsSnp item) {
        helper.setText(R.id.txt_timeName, item.getName());
        // The price gets a prefix sign written as a Unicode escape; the count is formatted the
        // same way in the next line.
        helper.setText(R.id.txt_unitPrice, "\uffe5"+(item.getPrice()));
        helper.setText(R.id.txt_number, "\u00d7" + item.getCount());
        // The total is computed here rather than stored; for example, price 12 and count 3 shows
        // 36 after the prefix sign.
        helper.setText(R.id.txt_timePrice, "\uffe5" + (item.getPrice() * item.getCount()));
        RelativeLayout view = ((RelativeLayout) helper.getView(R.id.rl_goods));
        // Visibility is set in both branches because holders are recycled; only a delete value of
        // 1 hides the row.
        if (item.getDelete() == 1) {

            view.setVisibility(View.GONE);
        } else {

            view.setVisibility(View.VISIBLE);
        }
    }
}
