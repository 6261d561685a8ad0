/*
 * Binds work-order records (VDRecord) into list rows: plate number, brand logo, brand and series,
 * category, receiver and creation time, service package, and a status label. A missing logo falls
 * back to the launcher icon, and an empty category hides its label.
 */
package com.qs.qserp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorlalin.domain.vd.VDRecord;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;

public class AdapterExecution extends BaseQuickAdapter<VDRecord, BaseViewHolder> {

    private Context mContext;

    public AdapterExecution(Context context, int layoutResId) {
        super(layoutResId);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, VDRecord item) {
        helper.setText(R.id.tv_platenumber, item.getPlatenumber());
        ImageView logo = helper.getView(R.id.iv_logo);
        TextView tv_category = helper.getView(R.id.tv_category);
        if (TextUtils.isEmpty(item.getBrandicon())) {
            logo.setImageResource(R.mipmap.ic_launcher_round);
        } else {
            Misc.loadImageToView(mContext, (ImageView) helper.getView(R.id.iv_logo), item.getBrandicon());
        }
        String brand = item.getBrand();
        // The series is appended, after two spaces, only when both brand and series are present;
        // otherwise the brand shows alone.
        if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(item.getSeries())) {
            brand = brand + "  " + item.getSeries();
        }
        helper.setText(R.id.tv_brand, brand);
        if (TextUtils.isEmpty(item.getCategory_name())) {
            tv_category.setVisibility(View.GONE);
        } else {
            tv_category.setVisibility(View.VISIBLE);
            tv_category.setText(item.getCategory_name());
        }
        helper.setText(R.id.tv_time, String.format("接车：%s  %s", item.getReceiver(), item.getCreated()));
        helper.setText(R.id.tv_combo, "项目: " + item.getCombo_name());
        // Status is bucketed by lower bound, checked from the highest down. For example, 350 fails
        // 1000, passes 300 and shows 待结账; anything under 100 shows 未知.
        if (item.getStatus() >= 1000){
            helper.setText(R.id.tv_status,"已完成");
        }else if (item.getStatus() >= 300){
            helper.setText(R.id.tv_status,"待结账");
        }else if (item.getStatus() >= 100){
            helper.setText(R.id.tv_status,"服务中");
        }else {
            helper.setText(R.id.tv_status,"未知");
        }
    }
}
