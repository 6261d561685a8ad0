/*
 * Describes one vehicle series of a brand_id with public fields and identity by seriesid. Through
 * both Comparable and Comparator it sorts by sortby, then firstletter, then seriesid, then name.
 */
package com.lorlalin.domain.vd;

import java.io.Serializable;
import java.util.Comparator;

public class VehicleSeriesItem implements Serializable, Comparable<VehicleSeriesItem>, Comparator<VehicleSeriesItem>
{
	private static final long serialVersionUID = 8580560536387899614L;

	public int seriesid;
	public int brand_id;
	
	public String name;
	public String firstletter;
	public int sortby;
	
	
	
	public String getFirstletter() {
		// Null becomes "", which sorts before any non-empty first letter in compareTo.
		return firstletter==null?"":firstletter;
	}

	public String getName() {
		return name==null?"":name;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o==null)
			return false;
		if(!(o instanceof VehicleSeriesItem))
			return false;
		VehicleSeriesItem other = (VehicleSeriesItem)o;
		if(this.seriesid == other.seriesid)
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		return seriesid;
	}
	
	/**
	 * Unlike VehicleBrandItem, first letters compare as plain Strings with no special case. For
	 * example, equal sortby with letters "B" and "A" gives 1, and a null argument is ordered
	 * before this item.
	 */
	@Override
	public int compareTo(VehicleSeriesItem another) {
		if(another==null)
			return 1;
		if(this==another)
			return 0;
        if(this.sortby!= another.sortby)
        {
        	if(this.sortby <= another.sortby)
        		return -1;
        	else
        		return 1;
        }
        else
        {
        	if(!this.getFirstletter().equals(another.getFirstletter()))
        	{
        		return this.getFirstletter().compareTo(another.getFirstletter());
        	}
        	else
        	{
        		if(this.seriesid != another.seriesid)
        		{
        			if(this.seriesid <= another.seriesid)
            			return -1;
            		else
            			return 1;
        		}
        		else
        		    return this.getName().compareTo(another.getName());
        	}
        }
	}
	
	@Override
	public int compare(VehicleSeriesItem object1, VehicleSeriesItem object2) {
		if(object1==null)
			return (object2==null)?0:-1;
		return object1.compareTo(object2);
	}
}
