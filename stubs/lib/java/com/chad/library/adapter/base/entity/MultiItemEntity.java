// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): the row type a
// BaseMultiItemQuickAdapter picks a layout by.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
