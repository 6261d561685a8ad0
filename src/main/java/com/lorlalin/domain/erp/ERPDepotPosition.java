/*
 * Serializable record of one depot position: its own id, the depot_id naming the ERPDepot it
 * belongs to, and a memo that reads as an empty string when unset.
 */
package com.lorlalin.domain.erp;

import java.io.Serializable;

/**
 * 仓位: a place inside the depot depot_id.
 */
public class ERPDepotPosition implements Serializable {

	private int id;
	private int depot_id;
	private String memo;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getDepot_id() {
		return depot_id;
	}
	public void setDepot_id(int depot_id) {
		this.depot_id = depot_id;
	}
	public String getMemo() {
		return memo == null ? "" : memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
}
