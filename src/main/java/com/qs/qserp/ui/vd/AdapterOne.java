/*
 * Fills a row for each goods entry of an ERPGoodsSnpList with brand and name, code and count, plus
 * a stock line, a status label and a selection icon. Clicks on the delete area are registered so
 * that the adapter's child-click listener receives them.
 */
package com.qs.qserp.ui.vd;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPGoodsSnpList;

public class AdapterOne extends BaseQuickAdapter<ERPGoodsSnpList.ERPGoodsSnp, BaseViewHolder> {

    public AdapterOne(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ERPGoodsSnpList.ERPGoodsSnp item) {

        helper.setText(R.id.txt_brand, item.getBrand() + " " + item.getName())
                .setText(R.id.txt_sn, "编码:" + item.getEncode())
                .setText(R.id.txt_num, "×" + item.getCount());
        ImageView img_select = (ImageView) helper.getView(R.id.img_select);
        helper.addOnClickListener(R.id.rl_detele);

        TextView txt_stock = (TextView) helper.getView(R.id.txt_stock);
        TextView txt_stats = (TextView) helper.getView(R.id.txt_stats);

        // A num of -999 hides both the stock line and the status label. Any other value shows
        // stock with its warning level and a fixed status text.
        if (item.getNum() == -999){
            txt_stock.setVisibility(View.GONE);
            txt_stats.setVisibility(View.GONE);
        }else {
            txt_stock.setVisibility(View.VISIBLE);
            txt_stock.setText("库存：" + item.getNum() + "(预警值" + item.getEarly_warning() + ")");
            txt_stats.setVisibility(View.VISIBLE);
            txt_stats.setText("待领料");
        }


        // nativeSelect chooses between the selected and unselected icon. Both branches set an
        // image because row views are reused.
        if (item.nativeSelect) {
            img_select.setImageResource(R.mipmap.icon_select);
        } else {
            img_select.setImageResource(R.mipmap.icon_no_select);
        }

    }
}
