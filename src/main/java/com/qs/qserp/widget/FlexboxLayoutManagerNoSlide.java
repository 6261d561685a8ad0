package com.qs.qserp.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays items out in rows that wrap, like a flexbox with direction row and wrap on: as many items
 * per row as fit the width (measured from the first item), then the next row. It does not scroll
 * by itself. Direction 0/1 is row/row-reverse, 2/3 column/column-reverse; wrap 0 keeps one line.
 */
public class FlexboxLayoutManagerNoSlide extends GridLayoutManager {
    private final int flexWrap;

    public FlexboxLayoutManagerNoSlide(Context context, int flexDirection, int flexWrap) {
        super(context, 1, flexDirection >= 2 ? HORIZONTAL : VERTICAL, flexDirection == 1 || flexDirection == 3);
        this.flexWrap = flexWrap;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int available = getOrientation() == VERTICAL
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        if (state.getItemCount() > 0 && available > 0) {
            View first = recycler.getViewForPosition(0);
            measureChildWithMargins(first, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) first.getLayoutParams();
            int itemSize = getOrientation() == VERTICAL
                    ? getDecoratedMeasuredWidth(first) + lp.leftMargin + lp.rightMargin
                    : getDecoratedMeasuredHeight(first) + lp.topMargin + lp.bottomMargin;
            recycler.recycleView(first);
            int perLine = flexWrap == 0 ? state.getItemCount() : Math.max(1, available / Math.max(1, itemSize));
            if (perLine != getSpanCount()) {
                setSpanCount(perLine);
            }
        }
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
}
