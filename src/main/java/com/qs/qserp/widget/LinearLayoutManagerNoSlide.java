package com.qs.qserp.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A vertical list that does not scroll by itself, for a RecyclerView inside a scrolling page: the
 * page scrolls and the list shows all of its rows.
 */
public class LinearLayoutManagerNoSlide extends LinearLayoutManager {

    public LinearLayoutManagerNoSlide(Context context) {
        super(context);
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
