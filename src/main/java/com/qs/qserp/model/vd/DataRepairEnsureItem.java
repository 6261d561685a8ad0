/*
 * Header-or-item list row for repair items: a header carries a view type chosen by the caller, an
 * item row always uses 110, and the type cannot change after construction.
 */
package com.qs.qserp.model.vd;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lorlalin.domain.vd.VDInspectRepairItem;

public class DataRepairEnsureItem implements MultiItemEntity {
    private final int itemType;
    public String header;
    public VDInspectRepairItem item;
    public DataRepairEnsureItem(String header, int headerType) {
        this.header = header;
        this.itemType = headerType;
    }
    public DataRepairEnsureItem(VDInspectRepairItem item) {
        this.item = item;
        this.itemType = 110;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
