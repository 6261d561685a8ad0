/*
 * Fills goods rows in a second style: the count follows the name, the code line appears only when
 * the code is non-empty, and the selection icon is always hidden. Which action area is visible
 * depends on getNum(), and both the back and delete areas are registered for child clicks.
 */
package com.qs.qserp.ui.vd;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPGoodsSnpList;

public class AdapterTwo extends BaseQuickAdapter<ERPGoodsSnpList.ERPGoodsSnp, BaseViewHolder> {

    public AdapterTwo(int layoutResId){
        super(layoutResId);
    }
    @Override
    protected void convert(BaseViewHolder helper, ERPGoodsSnpList.ERPGoodsSnp item) {


        helper.setText(R.id.txt_brand, item.getBrand() + " " + item.getName() + "  ×" + item.getCount());

        // The warning level is appended only when it is non-zero. For example, num 5 with warning
        // 0 shows just 5, while warning 2 adds the 2 in parentheses.
        if (item.getEarly_warning() == 0){
            helper.setText(R.id.txt_stock, "库存:" + item.getNum());
        }else {
            helper.setText(R.id.txt_stock, "库存:" + item.getNum() + "(预警值" + item.getEarly_warning() + ")");
        }

        TextView txt_stock = (TextView) helper.getView(R.id.txt_stock);
        TextView txt_stats = (TextView) helper.getView(R.id.txt_stats);
        TextView txt_sn = (TextView) helper.getView(R.id.txt_sn);
        RelativeLayout rl_back = (RelativeLayout) helper.getView(R.id.rl_back);
        RelativeLayout rl_detele = (RelativeLayout) helper.getView(R.id.rl_detele);
        ImageView img_select = (ImageView) helper.getView(R.id.img_select);
        img_select.setVisibility(View.GONE);

        // An empty or null code hides the line entirely rather than showing the label alone.
        if (TextUtils.isEmpty(item.getEncode())) {
            txt_sn.setVisibility(View.GONE);
        } else {
            txt_sn.setVisibility(View.VISIBLE);
            txt_sn.setText("编码：" + item.getEncode());
        }

        // When num is -999, only the delete area is shown. Otherwise the stock line, status and
        // back area are shown and delete is hidden. Every visibility is set in both branches
        // because rows are recycled.
        if (item.getNum() == -999){
            txt_stock.setVisibility(View.GONE);
            txt_stats.setVisibility(View.GONE);
            rl_back.setVisibility(View.GONE);
            rl_detele.setVisibility(View.VISIBLE);
        }else {
            txt_stock.setVisibility(View.VISIBLE);
            txt_stats.setVisibility(View.VISIBLE);
            rl_back.setVisibility(View.VISIBLE);
            rl_detele.setVisibility(View.GONE);
            txt_stats.setText("已领料");
        }


        // Both areas are registered whatever their visibility; the one set to GONE cannot receive
        // taps.
        helper.addOnClickListener(R.id.rl_back).addOnClickListener(R.id.rl_detele);
    }
}
