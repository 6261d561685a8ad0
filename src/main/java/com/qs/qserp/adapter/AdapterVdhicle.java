/*
 * Fills each vehicle row from a VDRecord by formatting fields into four TextViews, keeping no
 * state between rows.
 */
package com.qs.qserp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorlalin.domain.vd.VDRecord;
import com.qs.qserp.R;

/**
 * Rows of the vehicle management list: plate, brand and series, VIN and mileage, reception time.
 */
public class AdapterVdhicle extends BaseQuickAdapter<VDRecord, BaseViewHolder> {

    public AdapterVdhicle(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, VDRecord item) {
        helper.setText(R.id.tv_platenumber, item.getPlatenumber());
        helper.setText(R.id.tv_brand, item.getBrand() + " " + item.getSeries());
        // %d needs an integral mileage value; for example, VIN "ABC" with 12000 miles formats as
        // "车架号：ABC   里程：12000公里".
        helper.setText(R.id.tv_vin, String.format("车架号：%s   里程：%d公里", item.getVin(), item.getMiles()));
        // The created value comes first, then the receiver, separated by three spaces.
        helper.setText(R.id.tv_time, String.format("进店：%s   接车：%s", item.getCreated(), item.getReceiver()));
    }
}
