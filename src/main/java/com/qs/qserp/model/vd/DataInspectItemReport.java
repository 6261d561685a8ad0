/*
 * List row for a multi-type adapter: either a header whose view type the caller supplies, or an
 * inspect item row that always uses type 110. getItemType returns whichever type the constructor
 * set.
 */
package com.qs.qserp.model.vd;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lorlalin.domain.vd.VDInspectItem;

public class DataInspectItemReport implements MultiItemEntity {
    private final int itemType;
    public String header;
    public VDInspectItem item;
    public DataInspectItemReport(String header, int headerType) {
        this.header = header;
        this.itemType = headerType;
    }
    public DataInspectItemReport(VDInspectItem item) {
        this.item = item;
        this.itemType = 110;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
