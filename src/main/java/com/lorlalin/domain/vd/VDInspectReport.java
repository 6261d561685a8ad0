/*
 * Collects what an inspect report shows: the checked VDInspectItem list, the vehicle, and
 * inspector, time and company texts. The item list is created empty on first read, and the three
 * String getters map null to an empty string, so only getVehicleInfo can return null.
 */
package com.lorlalin.domain.vd;

import java.util.ArrayList;

public class VDInspectReport {
	private ArrayList<VDInspectItem> inspectItems;
	private VDVehicleInfo vehicleInfo;
	private String inspector;
	/**
	 * inspect_time is held as plain text, so any formatting or parsing is left to callers.
	 */
	private String inspect_time;
	private String inspect_company;

	public ArrayList<VDInspectItem> getInspectItems() {
		if (inspectItems == null) {
			inspectItems = new ArrayList<VDInspectItem>();
		}
		return inspectItems;
	}

	public void setInspectItems(ArrayList<VDInspectItem> inspectItems) {
		this.inspectItems = inspectItems;
	}

	public VDVehicleInfo getVehicleInfo() {
		return vehicleInfo;
	}

	public void setVehicleInfo(VDVehicleInfo vehicleInfo) {
		this.vehicleInfo = vehicleInfo;
	}

	public String getInspector() {
		return inspector == null ? "" : inspector;
	}

	public void setInspector(String inspector) {
		this.inspector = inspector;
	}

	public String getInspect_time() {
		return inspect_time == null ? "" : inspect_time;
	}

	public void setInspect_time(String inspect_time) {
		this.inspect_time = inspect_time;
	}

	public String getInspect_company() {
		return inspect_company == null ? "" : inspect_company;
	}

	public void setInspect_company(String inspect_company) {
		this.inspect_company = inspect_company;
	}
}
