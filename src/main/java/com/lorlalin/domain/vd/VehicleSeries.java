/*
 * Holds series items in a public list, which the getter recreates empty if the field was set to
 * null.
 */
package com.lorlalin.domain.vd;

import java.util.ArrayList;

public class VehicleSeries {

	public ArrayList<VehicleSeriesItem> seriesItems;
	public ArrayList<VehicleSeriesItem> getSeriesItems() {
		if(seriesItems == null)
			seriesItems = new ArrayList<VehicleSeriesItem>();
		return seriesItems;
	}
	public VehicleSeries()
	{
		seriesItems = new ArrayList<VehicleSeriesItem>();
	}
}
