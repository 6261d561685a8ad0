/*
 * Vehicle brand record that sorts by prefix, then brandid, then name; as a Comparator it delegates
 * to compareTo and places a null first argument before any item.
 */
package com.qs.qserp.model.vd;

import java.io.Serializable;
import java.util.Comparator;

public class VehicleBrandItem implements Comparator<VehicleBrandItem>,Comparable<VehicleBrandItem>, Serializable {

    public int brandid;
    public String name;
    public String prefix;
    public String sortby;

    public String icon;

    @Override
    public int compareTo(VehicleBrandItem another) {
        if(another == null)
        {
            return 1;
        }
        if(this == another)
        {
            return 0;
        }

        // Prefix decides first, so prefix "A" sorts before "B" whatever their brandid; ids are
        // compared only when prefixes are equal.
        if(!this.prefix.equals(another.prefix))
        {
            return this.prefix.compareTo(another.prefix);
        }

        if(this.brandid != another.brandid)
        {
            return this.brandid > another.brandid ? 1 : -1;
        }
        return this.name.compareTo(another.name);
    }

    @Override
    public int compare(VehicleBrandItem o1, VehicleBrandItem o2) {
        // compare(null, x) gives -1, and compare(x, null) reaches compareTo(null), which gives 1,
        // so nulls sort first either way.
        if(o1 == null)
        {
            if(o2 == null)
            {
                return  0;
            }
            return -1;
        }
        return o1.compareTo(o2);
    }
}
