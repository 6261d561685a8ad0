/*
 * Holds brand items in a public list, which the getter recreates empty if the field was set to
 * null.
 */
package com.lorlalin.domain.vd;

import java.util.ArrayList;

public class VehicleBrand {

	public ArrayList<VehicleBrandItem> branditems;
	public ArrayList<VehicleBrandItem> getBranditems() {
		if(branditems == null)
			branditems = new ArrayList<VehicleBrandItem>();
		return branditems;
	}
	public VehicleBrand()
	{
		branditems = new ArrayList<VehicleBrandItem>();
	}
	
}
