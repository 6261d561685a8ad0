/*
 * Describes one vehicle brand with public fields and identity by brandid. It is both Comparable
 * and Comparator, so lists sort by sortby, then prefix, then brandid, then name.
 */
package com.lorlalin.domain.vd;

import java.io.Serializable;
import java.util.Comparator;

public class VehicleBrandItem implements Comparator<VehicleBrandItem>, Comparable<VehicleBrandItem>, Serializable{
	private static final long serialVersionUID = 5049299099014247052L;
	public int brandid;
	public String name;
	public String icon;
    public String prefix;
    public int sortby;
    
	public String getPrefix() {
		// A null prefix reads as "#", which compareTo places ahead of every other prefix.
		return prefix==null?"#":prefix;
	}


	public String getName() {
		return name==null?"":name;
	}

	public String getIcon() {
		return icon==null?"":icon;
	}

	@Override
	public boolean equals(Object o) {
		if(o==null)
			return false;
		if(!(o instanceof VehicleBrandItem))
			return false;
		VehicleBrandItem other = (VehicleBrandItem)o;
		if(this.brandid == other.brandid)
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		return brandid;
	}

	/**
	 * Sorts by ascending sortby. On a tie, a "#" prefix comes first and other prefixes compare as
	 * Strings. After that it uses ascending brandid, then name. For example, equal sortby with
	 * prefixes "#" and "A" gives -1 for the "#" item, and a null argument is ordered before this
	 * item.
	 */
	@Override
	public int compareTo(VehicleBrandItem another) {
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
        	if(!this.getPrefix().equals(another.getPrefix()))
        	{
        		if(this.getPrefix().equals("#"))
        			return -1;
        		else if(another.getPrefix().equals("#"))
        			return 1;
        		return this.getPrefix().compareTo(another.getPrefix());
        	}
        	else
        	{
        		if(this.brandid != another.brandid)
        		{
        			if(this.brandid <= another.brandid)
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
	public int compare(VehicleBrandItem object1, VehicleBrandItem object2) {
		if(object1==null)
			return (object2==null)?0:-1;
		return object1.compareTo(object2);
	}
	
}
