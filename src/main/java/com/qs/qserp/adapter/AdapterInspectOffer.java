/*
 * Renders each ERPService as a card showing its labor price line and a nested list of its goods
 * through GoodsAdapter. The card total adds the price×count of every non-deleted goods item to the
 * service's own price×count. That total is stored in item.totalPrice. Every bind also posts a
 * REFRESH_PRICE event on RxBus, so the event repeats whenever a row is bound or rebound.
 */
package com.qs.qserp.adapter;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Constant;
import com.qs.qserp.Utils.MsgEvent;
import com.qs.qserp.Utils.RxBus;
import com.qs.qserp.model.vd.ERPGoodsSnp;
import com.qs.qserp.model.vd.ERPService;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterInspectOffer extends BaseQuickAdapter<ERPService, BaseViewHolder> {
    public AdapterInspectOffer( int layoutResId, @Nullable List<ERPService> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ERPService item) {
        // Taps on the edit, delete and add-goods views go to the adapter's child click listener.
        helper.addOnClickListener(R.id.rl_edit)
        .addOnClickListener(R.id.rl_detele)
                .addOnClickListener(R.id.txt_addGod);
        helper.setText(R.id.txt_title,item.getName())
                .setText(R.id.txt_timeName, "工时")
                .setText(R.id.txt_unitPrice,"￥"+item.getPrice())
                .setText(R.id.txt_number,"×"+item.getCount())
                .setText(R.id.txt_timePrice,"￥"+item.getPrice()*item.getCount());
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        ArrayList<ERPGoodsSnp> list = item.getGoods();
        // A new nested adapter is created on every bind over this service's goods list.
        final GoodsAdapter goodsAdapter = new GoodsAdapter(R.layout.item_layout_goods, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(goodsAdapter);
        // The number format is locale-aware and keeps at most two fraction digits, so 3.14159
        // prints as "3.14".
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        double sum = 0.00;
        if (item.getGoods().size()==0){
            helper.setText(R.id.txt_item_price,"￥"+nf.format(item.getPrice()*item.getCount()));
        }else {
            //计算零件总价
            for (int i = 0; i < goodsAdapter.getData().size(); i++) {
                ERPGoodsSnp erpGoodsSnp = goodsAdapter.getData().get(i);
                // Only goods whose delete flag is 0 count. For example, goods at 10×2 and 5×1 with
                // the second marked deleted give a sum of 20.
                if (erpGoodsSnp.getDelete()==0){
                    double a = erpGoodsSnp.getPrice() * erpGoodsSnp.getCount();
                    sum+=a;
                }
            }
            helper.setText(R.id.txt_item_price,"￥"+nf.format(sum+item.getPrice()*item.getCount()));
        }
        //计算服务总价
        item.totalPrice =(item.getPrice()*item.getCount()+sum);
        RxBus.getInstance().post(new MsgEvent<String>(Constant.REFRESH_PRICE,Constant.REFRESH_PRICE,"add"));
    }
}
