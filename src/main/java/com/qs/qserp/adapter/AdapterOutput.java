/*
 * Binds material pick rows showing brand and name, encode, the requested count, and the chosen
 * storage location. A prompt is shown while no location is set. Taps on the location label and on
 * the delete view go to the child click listener.
 */
package com.qs.qserp.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPGoodsSnpList;

import java.util.List;

public class AdapterOutput extends BaseQuickAdapter<ERPGoodsSnpList.ERPGoodsSnp, BaseViewHolder> {
    public AdapterOutput(int layoutResId, @Nullable List<ERPGoodsSnpList.ERPGoodsSnp> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ERPGoodsSnpList.ERPGoodsSnp item) {
        helper.setText(R.id.txt_brand,item.getBrand()+" "+item.getName())
                .setText(R.id.txt_sn,"编码:"+item.getEncode())
                .setText(R.id.txt_num,"领料需求:"+item.getCount());
        // A null or empty stock name shows the prompt instead. Both branches set the text so a
        // recycled row does not show an old location.
        if (TextUtils.isEmpty(item.getStockName())){
            helper.setText(R.id.txt_stats,"请选择库位");
        }else{
            helper.setText(R.id.txt_stats,item.getStockName());
        }
        // Tapping the location label, including while it shows the prompt, is how a location gets
        // chosen.
        helper.addOnClickListener(R.id.txt_stats)
        .addOnClickListener(R.id.rl_delete);

    }
}
