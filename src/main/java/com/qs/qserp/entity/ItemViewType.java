/*
 * Adapter view-type ids for header and data rows, values 100 and 110.
 */
package com.qs.qserp.entity;

public interface ItemViewType {
    int ITEM_TYPE_HEADER = 100;
    int ITEM_TYPE_DATA = 110;
}
