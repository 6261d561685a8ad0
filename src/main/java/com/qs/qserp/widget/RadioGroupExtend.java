/*
 * RadioGroup that keeps a single checked RadioButton even when buttons sit inside nested
 * ViewGroups. It listens for hierarchy changes on itself and on every nested group, attaching one
 * shared CheckedStateTracker to each RadioButton found at any depth and detaching it when the
 * button leaves. When a button becomes checked, the tracker unchecks the button held in
 * mCheckedId, records the new id and reports it to the listener stored by
 * setOnCheckedChangeListener. mProtectFromCheckedChange stops that unchecking from re-entering the
 * tracker.
 */
package com.qs.qserp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * ClassName:RadioGroupExtend
 */
public class RadioGroupExtend extends RadioGroup implements ViewGroup.OnHierarchyChangeListener {

    /**
     * Id of the button currently held as checked, or NO_ID when there is none.
     */
    private int mCheckedId = View.NO_ID;
    /**
     * True only while this class unchecks the previous button, so the callback that this causes is
     * ignored.
     */
    private boolean mProtectFromCheckedChange = false;
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;
    private CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener;

    public RadioGroupExtend(Context context) {
        super(context);
        init();
    }

    public RadioGroupExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnHierarchyChangeListener(this);
        mChildOnCheckedChangeListener = new CheckedStateTracker();
    }

    @Deprecated
    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // Ignores the argument and always installs this group, so adds and removes keep reaching
        // onChildViewAdded and onChildViewRemoved.
        super.setOnHierarchyChangeListener(this);
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches all descendants, so a button nested several groups deep is still
        // found.
        View checkedView = findViewById(viewId);
        if (checkedView != null && checkedView instanceof RadioButton) {
            ((RadioButton) checkedView).setChecked(checked);
        }
    }

    @Override
    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
        // The listener is kept here and called only from setCheckedId; the base class is given
        // none.
        super.setOnCheckedChangeListener(null);
    }

    private void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // This also drops the unchecked event of the old button, which setCheckedStateForView
            // fires just below.
            if (mProtectFromCheckedChange) {
                return;
            }
            mProtectFromCheckedChange = true;
            if (mCheckedId != View.NO_ID) {
                setCheckedStateForView(mCheckedId, false);
            }
            mProtectFromCheckedChange = false;
            // Example: A is recorded and the user checks B; A is unchecked under the guard, then
            // B's id is recorded and reported.
            int id = buttonView.getId();
            setCheckedId(id);
        }
    }

    /**
     * Runs before a non-button child is attached, so a checked button inside it replaces the
     * current choice and the listener is told.
     */
    private void setViewState(View child) {
        if (child instanceof RadioButton) {
            RadioButton button = (RadioButton) child;
            if (button.isChecked()) {
                // 避免触发选中状态回调
                mProtectFromCheckedChange = true;
                if (mCheckedId != View.NO_ID) {
                    setCheckedStateForView(mCheckedId, false);
                }
                mProtectFromCheckedChange = false;
                int id = button.getId();
                setCheckedId(id);
            }
        } else if (child instanceof ViewGroup) {
            ViewGroup childGroup = (ViewGroup) child;
            // Later additions inside this nested group then reach onChildViewAdded as well.
            childGroup.setOnHierarchyChangeListener(this);
            for (int i = 0; i < childGroup.getChildCount(); i++) {
                setViewState(childGroup.getChildAt(i));
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!(child instanceof RadioButton)) {
            // Direct RadioButton children skip this and are handled by onChildViewAdded, which
            // records a checked one without unchecking the previous one.
            setViewState(child);
        }
        super.addView(child, index, params);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Also receives additions to nested groups, with parent set to that group.
        if (!(child instanceof RadioButton) && child instanceof ViewGroup) {
            ((ViewGroup) child).setOnHierarchyChangeListener(this);
        }
        setListener(child);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        removeListener(child);
    }

    private void setListener(View child) {
        if (child instanceof RadioButton) {
            int id = child.getId();
            if (id == View.NO_ID) {
                // Buttons without an id get one from hashCode, so that mCheckedId and findViewById
                // can refer to them.
                id = child.hashCode();
                child.setId(id);
            }
            RadioButton button = (RadioButton) child;
            if (button.isChecked()) {
                // Set directly, with no callback and no unchecking of an earlier choice.
                mCheckedId = id;
            }
            button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
        } else if (child instanceof ViewGroup) {
            ViewGroup childGroup = (ViewGroup) child;
            for (int i = 0; i < childGroup.getChildCount(); i++) {
                setListener(childGroup.getChildAt(i));
            }
        }
    }

    private void removeListener(View child) {
        // remove checked change listener
        if (child instanceof RadioButton) {
            RadioButton button = (RadioButton) child;
            if (button.isChecked()) {
                // Removing the checked button leaves the group with no recorded choice.
                mCheckedId = View.NO_ID;
            }
            // Detached so that a removed button no longer changes this group's selection.
            button.setOnCheckedChangeListener(null);
        } else if (child instanceof ViewGroup) {
            ViewGroup childGroup = (ViewGroup) child;
            for (int i = 0; i < childGroup.getChildCount(); i++) {
                removeListener(childGroup.getChildAt(i));
            }
        }
    }
}
