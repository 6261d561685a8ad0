/*
 * Lists service categories by name, showing "未知信息" in place of a null name.
 */
package com.qs.qserp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorlalin.domain.erp.ERPServiceCategory;
import com.qs.qserp.R;

public class FilterAdapter extends BaseQuickAdapter<ERPServiceCategory,BaseViewHolder> {

    public FilterAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ERPServiceCategory item) {

        // Only null is replaced; an empty name is set as-is and shows blank.
        if(item.getName() == null){
            helper.setText(R.id.txt_name,"未知信息");
        }else{
            helper.setText(R.id.txt_name,item.getName());
        }
    }
}
