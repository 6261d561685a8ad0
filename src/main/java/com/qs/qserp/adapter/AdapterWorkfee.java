/*
 * Binds labor-fee rows. Every field goes through setTextOrHide, so an empty value collapses its
 * view instead of leaving a blank gap.
 */
package com.qs.qserp.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorlalin.domain.vd.VDWorkfee;
import com.qs.qserp.R;

public class AdapterWorkfee extends BaseQuickAdapter<VDWorkfee, BaseViewHolder> {

    public AdapterWorkfee(int layoutResId) {
        super(layoutResId);
    }


    @Override
    protected void convert(BaseViewHolder helper, VDWorkfee item) {
        setTextOrHide(helper, R.id.tv_sid, item.getMemo());
        setTextOrHide(helper, R.id.tv_name, item.getItem());
        // Prices or hours of zero or below become empty strings and are hidden; for example, price
        // 0 hides tv_price, while price 80 shows "80".
        setTextOrHide(helper, R.id.tv_price, item.getPrice() <= 0 ? "" : item.getPrice() + "");
        setTextOrHide(helper, R.id.tv_quality, item.getHours() <= 0 ? "" : item.getHours() + "");
        // Concatenating with "" never yields an empty string, so the total view is shown on every
        // row.
        setTextOrHide(helper, R.id.tv_totalPrice, item.getTotal_price() + "");
        setTextOrHide(helper, R.id.tv_time, item.getCreated());
    }

    /**
     * Both branches set visibility explicitly because holders are recycled; a view hidden for one
     * row must be shown again for the next.
     */
    private void setTextOrHide(BaseViewHolder helper, int resid, String text) {
        if (TextUtils.isEmpty(text)) {
            helper.setGone(resid, false);
        } else {
            helper.setText(resid, text);
            helper.setGone(resid, true);
        }
    }

}
