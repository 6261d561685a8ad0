package com.lorlalin.domain.erp;

import java.io.Serializable;

/**
 * Stock of one goods at one depot position. depot and depotPosition are null until set.
 */
public class ERPStockDepot implements Serializable {

	private ERPDepot depot;
	private ERPDepotPosition depotPosition;
	private int num;//库存量

	public ERPDepot getDepot() {
		return depot;
	}
	public void setDepot(ERPDepot depot) {
		this.depot = depot;
	}
	public ERPDepotPosition getDepotPosition() {
		return depotPosition;
	}
	public void setDepotPosition(ERPDepotPosition depotPosition) {
		this.depotPosition = depotPosition;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
}
