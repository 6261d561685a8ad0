// Stand-in for PinnedSectionItemDecoration 1.3.x (not served): a RecyclerView decoration that
// keeps the section header of the rows in view (the nearest row above them whose view type is the
// header type) drawn at the top of the list, pushed up by the next header as it scrolls in. With a
// header click listener, taps on the pinned header go to that listener instead of the row below.
package com.oushangfeng.pinnedsectionitemdecoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener;

public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {
    private final int mHeaderType;
    private final OnHeaderClickListener mHeaderClickListener;

    private RecyclerView mParent;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.ViewHolder mPinnedHolder;
    private int mBoundPosition = RecyclerView.NO_POSITION;
    private boolean mBoundStale = true;
    /** Adapter position of the header drawn by the last onDrawOver, NO_POSITION when none. */
    private int mPinnedPosition = RecyclerView.NO_POSITION;
    private final Rect mPinnedRect = new Rect();
    private GestureDetector mGestureDetector;

    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            mBoundStale = true;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mBoundStale = true;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mBoundStale = true;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mBoundStale = true;
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mBoundStale = true;
        }
    };

    private PinnedHeaderItemDecoration(Builder builder) {
        mHeaderType = builder.mHeaderType;
        mHeaderClickListener = builder.mHeaderClickListener;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        attachTo(parent);
        mPinnedPosition = RecyclerView.NO_POSITION;
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter != mAdapter) {
            if (mAdapter != null) mAdapter.unregisterAdapterDataObserver(mObserver);
            mAdapter = adapter;
            mPinnedHolder = null;
            mBoundStale = true;
            if (adapter != null) adapter.registerAdapterDataObserver(mObserver);
        }
        if (adapter == null) return;

        int listTop = parent.getPaddingTop();
        View topChild = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getBottom() > listTop && (topChild == null || child.getTop() < topChild.getTop())) {
                topChild = child;
            }
        }
        if (topChild == null) return;
        int topPosition = parent.getChildAdapterPosition(topChild);
        if (topPosition == RecyclerView.NO_POSITION) return;

        int headerPosition = RecyclerView.NO_POSITION;
        for (int i = Math.min(topPosition, adapter.getItemCount() - 1); i >= 0; i--) {
            if (adapter.getItemViewType(i) == mHeaderType) {
                headerPosition = i;
                break;
            }
        }
        if (headerPosition == RecyclerView.NO_POSITION) return;

        if (mPinnedHolder == null) {
            mPinnedHolder = adapter.createViewHolder(parent, mHeaderType);
        }
        if (mBoundStale || headerPosition != mBoundPosition) {
            adapter.bindViewHolder(mPinnedHolder, headerPosition);
            mBoundPosition = headerPosition;
            mBoundStale = false;
        }

        View header = mPinnedHolder.itemView;
        int left = parent.getPaddingLeft();
        int width = parent.getWidth() - left - parent.getPaddingRight();
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        int height = header.getMeasuredHeight();
        header.layout(0, 0, width, height);

        // The next header in view pushes the pinned one up as it reaches it.
        int offset = 0;
        int nextPosition = Integer.MAX_VALUE;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > headerPosition && position < nextPosition
                    && adapter.getItemViewType(position) == mHeaderType) {
                nextPosition = position;
                offset = Math.min(0, child.getTop() - listTop - height);
            }
        }

        int top = listTop + offset;
        mPinnedRect.set(left, top, left + width, top + height);
        c.save();
        c.clipRect(left, listTop, left + width, parent.getHeight() - parent.getPaddingBottom());
        c.translate(left, top);
        header.draw(c);
        c.restore();
        mPinnedPosition = headerPosition;
    }

    private void attachTo(RecyclerView parent) {
        if (mParent == parent) return;
        mParent = parent;
        if (mHeaderClickListener == null) return;
        mGestureDetector = new GestureDetector(parent.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mPinnedHolder == null || mPinnedPosition == RecyclerView.NO_POSITION) return false;
                View view = mPinnedHolder.itemView;
                mHeaderClickListener.onHeaderClick(view, view.getId(), dataPosition(mPinnedPosition));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mPinnedHolder == null || mPinnedPosition == RecyclerView.NO_POSITION) return;
                View view = mPinnedHolder.itemView;
                mHeaderClickListener.onHeaderLongClick(view, view.getId(), dataPosition(mPinnedPosition));
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mPinnedHolder == null || mPinnedPosition == RecyclerView.NO_POSITION) return false;
                View view = mPinnedHolder.itemView;
                mHeaderClickListener.onHeaderDoubleClick(view, view.getId(), dataPosition(mPinnedPosition));
                return true;
            }
        });
        parent.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // A press that starts on the pinned header is taken from the rows below it.
                return e.getActionMasked() == MotionEvent.ACTION_DOWN
                        && mPinnedPosition != RecyclerView.NO_POSITION
                        && mPinnedRect.contains((int) e.getX(), (int) e.getY());
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                mGestureDetector.onTouchEvent(e);
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    /** The list's own header rows (BaseQuickAdapter) are not counted in the position given. */
    private int dataPosition(int adapterPosition) {
        if (mAdapter instanceof BaseQuickAdapter) {
            return adapterPosition - ((BaseQuickAdapter) mAdapter).getHeaderLayoutCount();
        }
        return adapterPosition;
    }

    public static class Builder {
        private final int mHeaderType;
        private OnHeaderClickListener mHeaderClickListener;

        public Builder(int headerType) {
            mHeaderType = headerType;
        }

        public Builder setHeaderClickListener(OnHeaderClickListener headerClickListener) {
            mHeaderClickListener = headerClickListener;
            return this;
        }

        public PinnedHeaderItemDecoration create() {
            return new PinnedHeaderItemDecoration(this);
        }
    }
}
