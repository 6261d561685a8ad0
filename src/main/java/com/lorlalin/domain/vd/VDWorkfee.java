/*
 * Serializable labour line tied to a record by record_id, holding item, memo, unit price, hours,
 * their total and the created text; every string getter turns null into an empty string.
 */
package com.lorlalin.domain.vd;

import java.io.Serializable;

/**
 * 工时费: one labour line of a record with its price, hours and total_price.
 */
public class VDWorkfee implements Serializable {
	private static final long serialVersionUID = -2315671482960375013L;
	private int record_id;
	private String item;
	private String memo;
	private float price;
	private float hours;
	/**
	 * Stored as given and never recomputed here: setting price 50 and hours 2 leaves total_price
	 * at 0 until setTotal_price(100) is called.
	 */
	private float total_price;
	/**
	 * Kept as a plain string, so this class does no date parsing or checking.
	 */
	private String created;

	public int getRecord_id() {
		return record_id;
	}

	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}

	public String getItem() {
		return item == null ? "" : item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getMemo() {
		return memo == null ? "" : memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getHours() {
		return hours;
	}

	public void setHours(float hours) {
		this.hours = hours;
	}

	public float getTotal_price() {
		return total_price;
	}

	public void setTotal_price(float total_price) {
		this.total_price = total_price;
	}

	public String getCreated() {
		return created == null ? "" : created;
	}

	public void setCreated(String created) {
		this.created = created;
	}
}
