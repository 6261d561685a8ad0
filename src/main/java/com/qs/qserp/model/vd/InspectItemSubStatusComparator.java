/*
 * Orders item sub-results by item id ascending, then by result value, then by sub-id ascending,
 * then by name.
 */
package com.qs.qserp.model.vd;

import com.lorlalin.domain.vd.VDInspectItemSub;

import java.util.Comparator;

public class InspectItemSubStatusComparator implements Comparator<VDInspectItemSub> {

    @Override
    public int compare(VDInspectItemSub o1, VDInspectItemSub o2) {
        if(o1 == null) {
            return o2 == null ? 0 : -1;
        }
        // Expects o2 to be non-null once o1 is; for example, item ids 4 and 9 give -1, so 4 comes
        // first.
        if(o1.getItemid() != o2.getItemid()) {
            return o1.getItemid() > o2.getItemid() ? 1 : -1;
        }
        //检查结果值大的排在前面
        if(o1.getRs() != o2.getRs()){
            return o1.getRs() < o2.getRs() ? 1 : -1;
        }
        if(o1.getItemsubid() != o2.getItemsubid()) {
            return o1.getItemsubid() > o2.getItemsubid() ? 1 : -1;
        }
        return o1.getName().compareTo(o2.getName());
    }
}
