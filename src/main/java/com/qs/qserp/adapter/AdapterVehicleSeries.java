/*
 * Shows vehicle series grouped under section headers, using type 100 for headers and 110 for
 * series rows. Series rows reuse the brand-row view ids with the logo hidden, so no context is
 * kept. The two attach hooks pass header type 100 to FullSpanUtil after calling the base class, in
 * the same way as the brand adapter.
 */
package com.qs.qserp.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.oushangfeng.pinnedsectionitemdecoration.utils.FullSpanUtil;
import com.qs.qserp.R;
import com.qs.qserp.model.vd.VehicleSeriesSection;

import java.util.List;

public class AdapterVehicleSeries extends BaseMultiItemQuickAdapter<VehicleSeriesSection, BaseViewHolder> {


    public AdapterVehicleSeries(List<VehicleSeriesSection> data, int resData, int resHeader) {
        super(data);
        //添加头部
        addItemType(100, resHeader);
        //数据
        addItemType(110, resData);
    }

    @Override
    protected void convert(BaseViewHolder helper, VehicleSeriesSection item) {
        switch (helper.getItemViewType()) {
            case 100:
                helper.setText(R.id.tv_title, item.getHeader());
                break;
            case 110:
                // Passing false hides the logo view as GONE, because series have no icon even
                // though the row layout has an image slot.
                helper.setGone(R.id.iv_logo, false);
                // Only the series name is bound; the text goes into the view id named for brands,
                // which the shared row layout provides.
                helper.setText(R.id.tv_brandname, item.seriesItem.name);
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Runs once when the adapter attaches to a RecyclerView, before any rows are shown.
        super.onAttachedToRecyclerView(recyclerView);
        //针对瀑布流的情况下（还有很多如grid），隐藏FooterView时出现错位的情况 or 有HeaderView和FooterView的情况
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, 100);

    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs for each holder as it appears, so rows bound after attachment are also handled for
        // header type 100.
        FullSpanUtil.onViewAttachedToWindow(holder, this, 100);

    }
}
