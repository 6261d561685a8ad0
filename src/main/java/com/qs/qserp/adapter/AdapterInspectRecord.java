/*
 * Binds VDRecord rows for a list of service records. Each row shows the plate number, the brand
 * icon (or the launcher icon when none is given), brand and series, an optional category label,
 * the receiver and creation time, and the combo name. A status label is picked from numeric
 * thresholds on the record's status.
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

public class AdapterInspectRecord extends BaseQuickAdapter<VDRecord, BaseViewHolder> {
    private Context mContext;

    public AdapterInspectRecord(Context context, int layoutResId) {
        super(layoutResId);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, VDRecord item) {
        helper.setText(R.id.tv_platenumber, item.getPlatenumber());

        ImageView mIconView = helper.getView(R.id.iv_logo);
        TextView mCategoryTextView = helper.getView(R.id.tv_category);

        // The fallback image is set explicitly so a recycled row does not keep a previous record's
        // brand icon.
        if (TextUtils.isEmpty(item.getBrandicon())) {
            mIconView.setImageResource(R.mipmap.ic_launcher_round);
        } else {
            Misc.loadImageToView(mContext, helper.getView(R.id.iv_logo), item.getBrandicon());
        }
        helper.setText(R.id.tv_brand, item.getBrand() + " " + item.getSeries());

        // Both visibility branches are set so recycled rows do not keep an earlier row's hidden or
        // shown state.
        if (TextUtils.isEmpty(item.getCategory_name())) {
            mCategoryTextView.setVisibility(View.GONE);
        } else {
            mCategoryTextView.setVisibility(View.VISIBLE);
            mCategoryTextView.setText(item.getCategory_name());
        }
        helper.setText(R.id.tv_time, String.format("接车：%s   %s", item.getReceiver(), item.getCreated()));
        helper.setText(R.id.tv_combo, "项目: " + item.getCombo_name());
        // Thresholds are checked from highest down: 1000 and above is completed, 300 to 999 awaits
        // checkout, 100 to 299 is in service, and anything lower is unknown. For example, 450
        // shows "待结账".
        if (item.getStatus() >= 1000) {
            helper.setText(R.id.tv_status, "已完成");
        } else if (item.getStatus() >= 300) {
            helper.setText(R.id.tv_status, "待结账");
        } else if(item.getStatus() >= 100){
            helper.setText(R.id.tv_status, "服务中");
        }else {
            helper.setText(R.id.tv_status, "未知");
        }
    }

}
