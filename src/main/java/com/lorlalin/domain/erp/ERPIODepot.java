/*
 * Holds one depot in or out record: ids, express cost and payment way, an ERPIOType, operator,
 * number, status, reason and its goods lines. String getters return "" for null. getIoDepotGoods
 * creates the goods list on first use, so addIoDepotGoods works on a fresh object. Id fields that
 * do not apply simply stay at zero, since nothing here checks them against ioType.
 */
package com.lorlalin.domain.erp;

import java.util.ArrayList;

public class ERPIODepot {
	
	private int id;
	private int company_id;
	private int purchase_id;
	private int supplier_id;//采购入库用的供应商编码
	private int reception_id;//销售出库用的客户编码
	private int vehicle_id;//销售出库用的车辆编号
	/**
	 * A float amount, so decimal values are stored approximately.
	 */
	private float express_price;
	private int express_pay_way;
	private String memo;
	/**
	 * Object reference that may be null; nothing in this class ties it to the supplier, reception
	 * or vehicle ids.
	 */
	private ERPIOType ioType;
	private int operator;
	private String no;
	private int status;
	private String reason;
	private ArrayList<ERPIODepotGoods> ioDepotGoods;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCompany_id() {
		return company_id;
	}
	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}
	public int getPurchase_id() {
		return purchase_id;
	}
	public void setPurchase_id(int purchase_id) {
		this.purchase_id = purchase_id;
	}
	public int getSupplier_id() {
		return supplier_id;
	}
	public void setSupplier_id(int supplier_id) {
		this.supplier_id = supplier_id;
	}
	public int getReception_id() {
		return reception_id;
	}
	public void setReception_id(int reception_id) {
		this.reception_id = reception_id;
	}
	public int getVehicle_id() {
		return vehicle_id;
	}
	public void setVehicle_id(int vehicle_id) {
		this.vehicle_id = vehicle_id;
	}
	public float getExpress_price() {
		return express_price;
	}
	public void setExpress_price(float express_price) {
		this.express_price = express_price;
	}
	public int getExpress_pay_way() {
		return express_pay_way;
	}
	public void setExpress_pay_way(int express_pay_way) {
		this.express_pay_way = express_pay_way;
	}
	public String getMemo() {
		if (this.memo == null) {
			return "";
		}
		return this.memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public ERPIOType getIoType() {
		return ioType;
	}
	public void setIoType(ERPIOType ioType) {
		this.ioType = ioType;
	}
	public int getOperator() {
		return operator;
	}
	public void setOperator(int operator) {
		this.operator = operator;
	}
	public String getNo() {
		if (this.no == null) {
			return "";
		}
		return this.no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getReason() {
		if (this.reason == null) {
			return "";
		}
		return this.reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	/**
	 * Returns the live list, so changes made through the returned reference change this record.
	 */
	public ArrayList<ERPIODepotGoods> getIoDepotGoods() {
		if (ioDepotGoods == null) {
			ioDepotGoods = new ArrayList<ERPIODepotGoods>();
		}
		return ioDepotGoods;
	}
	public void setIoDepotGoods(ArrayList<ERPIODepotGoods> ioDepotGoods) {
		this.ioDepotGoods = ioDepotGoods;
	}
	
	/**
	 * The parameter has the same name as the field, but the method only appends one line to the
	 * list.
	 */
	public void addIoDepotGoods(ERPIODepotGoods ioDepotGoods) {
		getIoDepotGoods().add(ioDepotGoods);
	}
}
