/*
 * Binds ERPGoodsSnp rows for an editable offer. Each row shows name, unit price, count, encode and
 * a price×count line total. Edit and delete taps are forwarded through the adapter's child click
 * listener.
 */
package com.qs.qserp.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPGoodsSnp;

import java.util.List;

public class AdapterOfferEdit extends BaseQuickAdapter<ERPGoodsSnp, BaseViewHolder> {
    public AdapterOfferEdit( int layoutResId, @Nullable List<ERPGoodsSnp> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ERPGoodsSnp item) {
        // The name and category fields both receive getName. The total is plain concatenation of
        // the raw product, with no NumberFormat applied.
        helper.setText(R.id.txt_name,item.getName())
                .setText(R.id.txt_categoryName,item.getName())
                .setText(R.id.txt_itemPrice,"￥"+item.getPrice())
                .setText(R.id.txt_count,"×"+item.getCount())
                .setText(R.id.txt_sn,"服务编码: "+item.getEncode())
                .setText(R.id.txt_totalPrice,"￥"+item.getPrice()*item.getCount());
        // The host handles these taps through the adapter's child click listener and identifies
        // the row by position.
        helper.addOnClickListener(R.id.rl_edit)
        .addOnClickListener(R.id.rl_detele);

    }
}
