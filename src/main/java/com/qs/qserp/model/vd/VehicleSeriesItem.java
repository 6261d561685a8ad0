/*
 * Vehicle series record that sorts by sortby, then firstletter, then seriesid, then name; as a
 * Comparator it delegates to compareTo and puts a null first argument first.
 */
package com.qs.qserp.model.vd;

import java.io.Serializable;
import java.util.Comparator;

public class VehicleSeriesItem implements Serializable, Comparable<VehicleSeriesItem>, Comparator<VehicleSeriesItem> {
    public int seriesid;
    public int sortby;
    public String name;
    public String firstletter;


    @Override
    public int compareTo(VehicleSeriesItem another) {
        if(another == null)
        {
            return 1;
        }
        if(this == another)
        {
            return 0;
        }

        // sortby outranks the letter, so sortby 1 with letter "Z" sorts before sortby 2 with
        // letter "A".
        if(this.sortby != another.sortby)
        {
            return this.sortby > another.sortby ? 1 : -1;
        }

        if(!firstletter.equals(another.firstletter))
        {
            return this.firstletter.compareTo(another.firstletter);
        }

        // Reached only when sortby and firstletter are both equal; name is the last tiebreak.
        if(this.seriesid != another.seriesid)
        {
            return this.seriesid > another.seriesid ? 1 : -1;
        }

        return this.name.compareTo(another.name);
    }

    @Override
    public int compare(VehicleSeriesItem o1, VehicleSeriesItem o2) {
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
