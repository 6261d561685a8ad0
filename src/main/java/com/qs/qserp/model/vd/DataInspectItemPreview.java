/*
 * List row for a multi-type adapter: either a section header with view type 100 or an inspect item
 * row with type 110, fixed at construction and reported by getItemType.
 */
package com.qs.qserp.model.vd;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lorlalin.domain.vd.VDInspectItem;

public class DataInspectItemPreview implements MultiItemEntity {
    private final int itemType;
    public String header;
    public VDInspectItem item;
    public DataInspectItemPreview(String header) {
        this.header = header;
        this.itemType = 100;
    }
    public DataInspectItemPreview(VDInspectItem item) {
        this.item = item;
        this.itemType = 110;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
