/*
 * Holds one stuff row as a serializable bean with an id, a record_id link, text fields and two
 * float amounts. Every String getter returns "" in place of null. Equality and hashing use id
 * alone, so two instances with the same id and different fields count as one item in sets and
 * maps.
 */
package com.lorlalin.domain.vd;

import java.io.Serializable;

public class VDStuff implements Serializable{

	private static final long serialVersionUID = 6714315925019165495L;

	private int id;
	private int record_id;
	private String stuffname;
	private String norm;
	private String brand;
	private float quanlity;
	private float price;
	private String updatedate;
	private String createdate;
	private String memo;
	
	private String sid;
	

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



	public String getStuffname() {
		// Null becomes "" so callers can concatenate or call String methods without checking; the
		// field itself stays null until set.
		return stuffname==null?"":stuffname;
	}



	public void setStuffname(String stuffname) {
		this.stuffname = stuffname;
	}



	public String getNorm() {
		return norm==null?"":norm;
	}



	public void setNorm(String norm) {
		this.norm = norm;
	}



	public String getBrand() {
		return brand==null?"":brand;
	}



	public void setBrand(String brand) {
		this.brand = brand;
	}



	public float getQuanlity() {
		return quanlity;
	}



	public void setQuanlity(float quanlity) {
		this.quanlity = quanlity;
	}



	public float getPrice() {
		return price;
	}



	public void setPrice(float price) {
		this.price = price;
	}



	public String getUpdatedate() {
		return updatedate==null?"":updatedate;
	}



	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}



	public String getCreatedate() {
		return createdate==null?"":createdate;
	}



	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}



	public String getMemo() {
		return memo==null?"":memo;
	}



	public void setMemo(String memo) {
		this.memo = memo;
	}



	public String getSid() {
		return sid==null?"":sid;
	}



	public void setSid(String sid) {
		this.sid = sid;
	}



	/**
	 * Compares only id, so any other field may differ. An unset id is 0, which makes all unsaved
	 * instances equal to each other.
	 */
	@Override
	public boolean equals(Object o) {
		if(o==null)
			return false;
		if(!(o instanceof VDStuff))
			return false;
		VDStuff other = (VDStuff)o;
		if(this.getId()==other.getId())
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		// Returns id directly, matching equals so that equal objects share a hash code.
		return getId();
	}
}
