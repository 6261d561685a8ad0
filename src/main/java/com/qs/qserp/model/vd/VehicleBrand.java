/*
 * Holds brand items in a list created by the constructor; getBranditems creates a new one if the
 * public field was set to null.
 */
package com.qs.qserp.model.vd;

import java.util.ArrayList;

public class VehicleBrand {
    public ArrayList<VehicleBrandItem> branditems;

    public ArrayList<VehicleBrandItem> getBranditems() {
        if(null == branditems)
            branditems = new ArrayList<>();
        return branditems;
    }

    public VehicleBrand() {
        branditems = new ArrayList<>();
    }
}
