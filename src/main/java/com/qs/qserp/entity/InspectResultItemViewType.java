/*
 * Adapter view-type ids; all four values must stay distinct within one adapter.
 */
package com.qs.qserp.entity;

public interface InspectResultItemViewType {
    int ITEM_TYPE_HEADER_1 = 100;
    int ITEM_TYPE_HEADER_2 = 101;
    int ITEM_TYPE_HEADER_3 = 102;
    int ITEM_TYPE_DATA = 110;
}
