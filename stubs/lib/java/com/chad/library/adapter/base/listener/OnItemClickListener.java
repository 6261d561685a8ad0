// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): a RecyclerView touch listener that
// turns a tap on a data row (press and release on the same row, no drag, no long press) into
// onSimpleItemClick(adapter, rowView, dataPosition); header and other added rows are not reported.
package com.chad.library.adapter.base.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Unlike the library's listener, which extends its SimpleClickListener and detects taps with a
 * GestureDetector, this stub follows the touch events itself. It reports only plain row taps,
 * through onSimpleItemClick, and has no long-click or child-click callbacks.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    private View mPressedChild;
    private float mDownX;
    private float mDownY;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        track(rv, e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        track(rv, e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept) mPressedChild = null;
    }

    private void track(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressedChild = rv.findChildViewUnder(e.getX(), e.getY());
                mDownX = e.getX();
                mDownY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
                if (Math.abs(e.getX() - mDownX) > slop || Math.abs(e.getY() - mDownY) > slop) {
                    mPressedChild = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                View child = mPressedChild;
                mPressedChild = null;
                if (child == null || rv.findChildViewUnder(e.getX(), e.getY()) != child) break;
                if (e.getEventTime() - e.getDownTime() >= ViewConfiguration.getLongPressTimeout()) break;
                if (!(rv.getAdapter() instanceof BaseQuickAdapter)) break;
                BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
                int position = rv.getChildAdapterPosition(child);
                if (position == RecyclerView.NO_POSITION) break;
                int dataPosition = position - adapter.getHeaderLayoutCount();
                if (dataPosition < 0 || dataPosition >= adapter.getData().size()) break;
                onSimpleItemClick(adapter, child, dataPosition);
                break;
            case MotionEvent.ACTION_CANCEL:
                mPressedChild = null;
                break;
        }
    }
}
