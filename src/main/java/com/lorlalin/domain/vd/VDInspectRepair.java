/*
 * Holds a recordid, a vehicle and the list of VDInspectRepairItem entries for it. The list is
 * created empty on first read, so getRepairItems never returns null. vehicleInfo is returned as
 * stored and may be null.
 */
package com.lorlalin.domain.vd;

import java.util.ArrayList;

/**
 * 维修计划表
 * 
 */
public class VDInspectRepair {
	private int recordid;
	private VDVehicleInfo vehicleInfo;
	private ArrayList<VDInspectRepairItem> repairItems;

	public int getRecordid() {
		return recordid;
	}

	public void setRecordid(int recordid) {
		this.recordid = recordid;
	}

	public ArrayList<VDInspectRepairItem> getRepairItems() {
		if (repairItems == null) {
			repairItems = new ArrayList<VDInspectRepairItem>();
		}
		return repairItems;
	}

	public void setRepairItems(ArrayList<VDInspectRepairItem> repairItems) {
		this.repairItems = repairItems;
	}

	public VDVehicleInfo getVehicleInfo() {
		return vehicleInfo;
	}

	public void setVehicleInfo(VDVehicleInfo vehicleInfo) {
		this.vehicleInfo = vehicleInfo;
	}

}
