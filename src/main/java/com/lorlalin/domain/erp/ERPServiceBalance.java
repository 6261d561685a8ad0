/*
 * Serializable record of one settlement for a record_id. It holds string dates, an operator, a
 * single ERPPayType, a separate list of ERPPayType entries, a total price, proceeds and a memo.
 * String getters give "" for null, and getPayTypes creates its list on first use.
 */
package com.lorlalin.domain.erp;

import java.io.Serializable;
import java.util.ArrayList;

public class ERPServiceBalance implements Serializable{

	private int id;
	private int record_id;
	/**
	 * Dates are plain strings with no format enforced here; an unset date reads as "".
	 */
	private String createdate;
	private String updatedate;
	private int operator;
	/**
	 * payType and payTypes are independent: addPayType appends to the list and never touches this
	 * single field.
	 */
	private ERPPayType payType;
	private ArrayList<ERPPayType> payTypes;
	/**
	 * total_price and procceds are separate floats; nothing here derives one from the other or
	 * from the pay types.
	 */
	private float total_price;
	private float procceds;
	private String memo;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getRecord_id() {
		return record_id;
	}
	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}
	public String getCreatedate() {
		if (this.createdate == null) {
			return "";
		}
		return this.createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getUpdatedate() {
		if (this.updatedate == null) {
			return "";
		}
		return this.updatedate;
	}
	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}
	public int getOperator() {
		return operator;
	}
	public void setOperator(int operator) {
		this.operator = operator;
	}
	public ERPPayType getPayType() {
		return payType;
	}
	public void setPayType(ERPPayType payType) {
		this.payType = payType;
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
	public float getTotal_price() {
		return total_price;
	}
	public void setTotal_price(float total_price) {
		this.total_price = total_price;
	}
	public ArrayList<ERPPayType> getPayTypes() {
		if (payTypes == null) {
			payTypes = new ArrayList<ERPPayType>();
		}
		return payTypes;
	}
	public void setPayTypes(ArrayList<ERPPayType> payTypes) {
		this.payTypes = payTypes;
	}
	public void addPayType(ERPPayType payType) {
		getPayTypes().add(payType);
	}
	public float getProcceds() {
		return procceds;
	}
	public void setProcceds(float procceds) {
		this.procceds = procceds;
	}
}
