/*
 * Shows vehicle brands grouped under section headers in one RecyclerView, using type 100 for
 * headers and 110 for brand rows with a logo. One constructor starts with no data and the other
 * takes an initial list; both register the same two types. Brand logos are loaded through
 * Misc.loadImageToView using the stored context. Both attach hooks call the base class first, then
 * pass header type 100 to FullSpanUtil.
 */
package com.qs.qserp.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.oushangfeng.pinnedsectionitemdecoration.utils.FullSpanUtil;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.model.vd.VehicleBrandSection;

import java.util.List;

public class AdapterVehicleBrand extends BaseMultiItemQuickAdapter<VehicleBrandSection, BaseViewHolder> {
    /**
     * Kept only for loading brand logos in convert.
     */
    private Context mContext;

    public AdapterVehicleBrand(Context context, int resData, int resHeader) {
        // Passing null starts the adapter empty, so rows appear only once data is supplied later.
        super(null);
        //添加头部
        addItemType(100, resHeader);
        //数据
        addItemType(110, resData);
        mContext = context;
    }

    public AdapterVehicleBrand(Context context, List<VehicleBrandSection> data, int resData, int resHeader) {
        super(data);
        //添加头部
        addItemType(100, resHeader);
        //数据
        addItemType(110, resData);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, VehicleBrandSection item) {
        // A view type other than 100 or 110 leaves the holder untouched.
        switch (helper.getItemViewType()) {
            case 100:
                helper.setText(R.id.tv_title, item.getHeader());
                break;
            case 110:
                helper.setText(R.id.tv_brandname, item.brandItem.name);
                ImageView ivLogo = helper.getView(R.id.iv_logo);
                Misc.loadImageToView(mContext, ivLogo, item.brandItem.getIcon());
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        //针对瀑布流的情况下（还有很多如grid），隐藏FooterView时出现错位的情况 or 有HeaderView和FooterView的情况
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, 100);

    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // This per-holder call runs each time a row appears, complementing the one-time
        // RecyclerView-level call in onAttachedToRecyclerView.
        FullSpanUtil.onViewAttachedToWindow(holder, this, 100);

    }
}
