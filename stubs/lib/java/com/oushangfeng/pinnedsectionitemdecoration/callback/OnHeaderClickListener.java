// Stand-in for PinnedSectionItemDecoration 1.3.x (not served): told of a click, long click or
// double click on the pinned section header that PinnedHeaderItemDecoration draws.
package com.oushangfeng.pinnedsectionitemdecoration.callback;

import android.view.View;

public interface OnHeaderClickListener {
    /** view: the header row; id: its view id; position: the header's data position. */
    void onHeaderClick(View view, int id, int position);

    void onHeaderLongClick(View view, int id, int position);

    void onHeaderDoubleClick(View view, int id, int position);
}
