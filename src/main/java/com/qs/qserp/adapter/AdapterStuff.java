/*
 * Binds material-pickup rows from ERPGoodsSnp: brand, code, a stock line with its warning value, a
 * quantity, and a status label. Status 0 shows "待领料", and every other status value shows "已领料".
 */
package com.qs.qserp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorlalin.domain.erp.ERPGoodsSnp;
import com.qs.qserp.R;

//领取物料
public class AdapterStuff extends BaseQuickAdapter<ERPGoodsSnp,BaseViewHolder> {

    public AdapterStuff(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ERPGoodsSnp item) {
        // The stock line concatenates its parts; for example, num 5 with early warning 2 gives
        // "库存5(预警值2)".
        helper.setText(R.id.txt_brand,item.getBrand())
                .setText(R.id.txt_sn,item.getEncode())
                .setText(R.id.txt_stock,"库存"+item.getNum()+"(预警值"+item.getEarly_warning()+")")
                .setText(R.id.txt_num,"*"+item.getNum());
                if(item.getStatus() == 0){
                    helper.setText(R.id.txt_stats,"待领料");
                }else{
                    helper.setText(R.id.txt_stats,"已领料");
                }



    }
}
