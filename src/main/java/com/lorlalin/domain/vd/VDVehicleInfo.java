/*
 * Holds one vehicle record as a serializable bean, linking a brand item and a series item with
 * plate, VIN, mileage, owner and company fields. Most String getters map null to "", but
 * getFueltype returns the raw field. getBrandInfo builds a display label from the two linked
 * items.
 */
package com.lorlalin.domain.vd;

import java.io.Serializable;

public class VDVehicleInfo implements Serializable {
	private static final long serialVersionUID = -175831519320527823L;

	private int recordid;	
	private VehicleBrandItem brandItem;
	private VehicleSeriesItem seriesItem;
	private String platenumber;
	private int platetypecode;
	private String vin;
	private int miles;
	private String username;
	private String userphone;
	private int usergender;
	private int vehicleid;
	private int companyid;
	private String openid;
	private String fueltype;
	
	
	/**
	 * Returns "" unless a brand item with brandid of at least 1 is set. It appends the series name
	 * after two spaces only when the series item exists, has seriesid of at least 1 and has a
	 * non-empty name. For example, brand "A" with series id 3 named "B" gives "A  B", and series
	 * id 0 gives "A".
	 */
	public String getBrandInfo() {
		if (getBrandItem() != null && getBrandItem().brandid >= 1) {
			// getName maps null to "", so length() cannot throw here.
			if (getSeriesItem() != null && getSeriesItem().seriesid >= 1 && getSeriesItem().getName().length() >= 1)
				return getBrandItem().getName() + "  " + getSeriesItem().getName();
			else
				return getBrandItem().getName();
		}
		return "";
	}
	
	public int getRecordid() {
		return recordid;
	}
	public void setRecordid(int recordid) {
		this.recordid = recordid;
	}
	public VehicleBrandItem getBrandItem() {
		return brandItem;
	}

	public void setBrandItem(VehicleBrandItem brandItem) {
		this.brandItem = brandItem;
	}

	public VehicleSeriesItem getSeriesItem() {
		return seriesItem;
	}


	public void setSeriesItem(VehicleSeriesItem seriesItem) {
		this.seriesItem = seriesItem;
	}

	public String getPlatenumber() {
		return platenumber==null?"":platenumber;
	}

	public void setPlatenumber(String platenumber) {
		this.platenumber = platenumber;
	}

	public int getPlatetypecode() {
		return platetypecode;
	}

	public void setPlatetypecode(int platetypecode) {
		this.platetypecode = platetypecode;
	}

	public String getVin() {
		return vin==null?"":vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public int getMiles() {
		return miles;
	}

	public void setMiles(int miles) {
		this.miles = miles;
	}

	public String getUsername() {
		return username==null?"":username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	

	public String getUserphone() {
		return userphone==null?"":userphone;
	}

	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

	public int getUsergender() {
		return usergender;
	}

	public void setUsergender(int usergender) {
		this.usergender = usergender;
	}

	public int getVehicleid() {
		return vehicleid;
	}

	public void setVehicleid(int vehicleid) {
		this.vehicleid = vehicleid;
	}

	public int getCompanyid() {
		return companyid;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	public String getOpenid() {
		return openid==null?"":openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getFueltype() {
		// Unlike the other String getters, this one can return null.
		return fueltype;
	}

	public void setFueltype(String fueltype) {
		this.fueltype = fueltype;
	}
	
}
