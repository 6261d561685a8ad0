/*
 * Row pairing an inspection category with an optional item: a category-only row has view type 100,
 * and a row with an item has 110. Equality and ordering both compare the category first and the
 * item second. Rows therefore sort by category, with the header row ahead of that category's
 * items.
 */
package com.qs.qserp.model.vd;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lorlalin.domain.vd.VDInspectCategory;
import com.lorlalin.domain.vd.VDInspectItem;

import java.util.Comparator;

public class InspectItemDetail implements Comparable<InspectItemDetail>, Comparator<InspectItemDetail>,MultiItemEntity {
    public VDInspectCategory category;
    public VDInspectItem item;
    private final int mItemViewType;

    public InspectItemDetail(VDInspectCategory category) {
        this.category = category;
        this.mItemViewType = 100;
    }

    public InspectItemDetail(VDInspectCategory category, VDInspectItem item) {
        this.category = category;
        this.item = item;
        this.mItemViewType = 110;
    }

    @Override
    public int getItemType() {
        return mItemViewType;
    }

    @Override
    public boolean equals(Object object) {
        if(!(object instanceof InspectItemDetail)) {
            return false;
        }
        if(this == object) {
            return true;
        }
        InspectItemDetail detail0 = (InspectItemDetail) object;
        // category must be non-null here; items are compared null-safely, so two headers of the
        // same category are equal.
        if(this.category.equals(detail0.category)
                && (this.item == null ? detail0.item == null : this.item.equals(detail0.item))) {
            return true;
        }
        return false;
    }

    @Override
    public int compareTo(InspectItemDetail o) {
        if(o == null) {
            return 1;
        }

        if(this.category.equals(o.category)) {
            if(this.item == null || o.item == null) {
                // A null item sorts first: header against item gives -1, item against header gives
                // 1, and two headers give 0.
                return this.item == null ? (o.item == null ? 0 : -1) : 1;
            }
            return this.item.compareTo(o.item);
        }
        return this.category.compareTo(o.category);
    }

    @Override
    public int compare(InspectItemDetail o1, InspectItemDetail o2) {
        if(o1 == null) {
            // A null first argument sorts before any row; a null second argument reaches
            // compareTo, which returns 1.
            return o2 == null ? 0 : -1;
        }
        return o1.compareTo(o2);
    }
}
