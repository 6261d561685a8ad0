/*
 * Bundles the parts of an add-inspection request: a VDVehicleInfo, a VDInspectCombo, a receive
 * memo and a record id. The two object fields are returned as stored and can be null.
 * getMemo_receive turns null into an empty string.
 */
package com.lorlalin.domain.vd;

public class VDAddInspectRecord {
	private VDVehicleInfo vehicleInfo;
	private VDInspectCombo combo;
	private String memo_receive;
	private int record_id;

	public VDVehicleInfo getVehicleInfo() {
		return vehicleInfo;
	}

	public void setVehicleInfo(VDVehicleInfo vehicleInfo) {
		this.vehicleInfo = vehicleInfo;
	}

	public VDInspectCombo getCombo() {
		return combo;
	}

	public void setCombo(VDInspectCombo combo) {
		this.combo = combo;
	}

	public String getMemo_receive() {
		return memo_receive == null ? "" : memo_receive;
	}

	public void setMemo_receive(String memo_receive) {
		this.memo_receive = memo_receive;
	}

	public int getRecord_id() {
		return record_id;
	}

	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}
}
