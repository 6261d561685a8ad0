/*
 * One goods line of a depot record. It holds its own id, io_depot_id naming the owning record by
 * id, an ERPGoodsSnp and an ERPDepotPosition. Both references are stored as given and may be null.
 */
package com.lorlalin.domain.erp;

public class ERPIODepotGoods {

	private int id;
	private int io_depot_id;
	private ERPGoodsSnp goodsSnp;
	private ERPDepotPosition depotPosition;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIo_depot_id() {
		return io_depot_id;
	}
	public void setIo_depot_id(int io_depot_id) {
		this.io_depot_id = io_depot_id;
	}
	public ERPGoodsSnp getGoodsSnp() {
		return goodsSnp;
	}
	public void setGoodsSnp(ERPGoodsSnp goodsSnp) {
		this.goodsSnp = goodsSnp;
	}
	public ERPDepotPosition getDepotPosition() {
		return depotPosition;
	}
	public void setDepotPosition(ERPDepotPosition depotPosition) {
		this.depotPosition = depotPosition;
	}
}
