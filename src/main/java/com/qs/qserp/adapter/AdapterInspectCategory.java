/*
 * Lists inspection categories by name and checks the row whose layout position matches the stored
 * selected index. The index starts at -999, so no row is checked at first.
 */
package com.qs.qserp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorlalin.domain.vd.VDInspectCategory;
import com.qs.qserp.R;

import java.util.List;

public class AdapterInspectCategory extends BaseQuickAdapter<VDInspectCategory, BaseViewHolder> {

    private int selectedIndex = -999;

    public AdapterInspectCategory(int layoutResId, List<VDInspectCategory> data) {
        super(layoutResId, data);
    }

    public AdapterInspectCategory(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, VDInspectCategory item) {
        helper.setText(R.id.tv_title, item.getName());
        helper.setChecked(R.id.tv_title, helper.getLayoutPosition() == selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Setting the current index again does nothing. Otherwise only the old and new rows are
     * refreshed; for example, moving from 2 to 5 rebinds rows 2 and 5.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (getSelectedIndex() == selectedIndex)
            return;
        int lastIndex = getSelectedIndex();
        this.selectedIndex = selectedIndex;
        notifyItemChanged(lastIndex);
        notifyItemChanged(getSelectedIndex());
    }
}
