package com.qs.qserp.model.vd;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Row model for a multi-type list adapter: the header constructor makes a title row and the item
 * constructor makes a series row, and getItemType returns the fixed type chosen.
 */
public class VehicleSeriesSection implements MultiItemEntity {
    public com.lorlalin.domain.vd.VehicleSeriesItem seriesItem;
    private String header;
    /**
     * Set once by the chosen constructor; on a header row seriesItem stays null, and on a series
     * row header stays null.
     */
    private final int mItemViewType;

    public VehicleSeriesSection(String header)
    {
        this.header = header;
        // header row view type
        this.mItemViewType = 100;
    }

    public VehicleSeriesSection(com.lorlalin.domain.vd.VehicleSeriesItem item)
    {
        this.seriesItem = item;
        // series row view type
        this.mItemViewType = 110;
    }

    public String getHeader() {
        return header;
    }

    @Override
    public int getItemType() {
        return mItemViewType;
    }
}
