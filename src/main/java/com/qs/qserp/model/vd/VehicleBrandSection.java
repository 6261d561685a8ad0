/*
 * Row model for a multi-type list adapter: the header constructor makes a title row and the item
 * constructor makes a brand row, and getItemType reports which one.
 */
package com.qs.qserp.model.vd;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class VehicleBrandSection implements MultiItemEntity {
    public com.lorlalin.domain.vd.VehicleBrandItem brandItem;
    private String header;
    /**
     * Set once by the chosen constructor; on a header row brandItem stays null, and on a brand row
     * header stays null.
     */
    private final int mItemViewType;

    public VehicleBrandSection(String header)
    {
        this.header = header;
        // header row view type
        this.mItemViewType = 100;
    }

    public VehicleBrandSection(com.lorlalin.domain.vd.VehicleBrandItem item)
    {
        this.brandItem = item;
        // brand row view type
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
