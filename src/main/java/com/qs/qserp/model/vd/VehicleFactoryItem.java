/*
 * Vehicle manufacturer record that holds its series list and sorts in reverse. compareTo compares
 * firstletter, then id, then name, and negates the result; compare puts a null first argument
 * first.
 */
package com.qs.qserp.model.vd;

import java.util.ArrayList;
import java.util.Comparator;

public class VehicleFactoryItem implements Comparable<VehicleFactoryItem>, Comparator<VehicleFactoryItem> {

    public int id;

    public String name;

    public String firstletter;

    public ArrayList<VehicleSeriesItem> seriesitems = new ArrayList<>();

    /**
     * Replaces a list that was set to null with an empty one, so callers always get a list they
     * can add to.
     */
    public ArrayList<VehicleSeriesItem> getSeriesitems() {
        if(seriesitems == null){
            seriesitems = new ArrayList<>();
        }
        return seriesitems;
    }

    @Override
    public int compareTo(VehicleFactoryItem another) {
        if(another == null)
        {
            return 1;
        }
        int ret;
        if(this == another)
        {
            return 0;
        }

        if(!this.firstletter.equals(another.firstletter))
        {
            ret = this.firstletter.compareTo(another.firstletter);
        }
        else if(this.id != another.id)
        {
            ret = this.id > another.id? 1 : -1;
        }
        else
        {
            ret = this.name.compareTo(another.name);
        }

        // The negation reverses the order: firstletter "B" sorts before "A", and with equal
        // letters id 5 sorts before id 3.
        return -1 * ret;
    }

    @Override
    public int compare(VehicleFactoryItem o1, VehicleFactoryItem o2) {
        // Null handling is not negated: compare(null, x) gives -1 and compare(x, null) gives 1, so
        // nulls sort first either way.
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
