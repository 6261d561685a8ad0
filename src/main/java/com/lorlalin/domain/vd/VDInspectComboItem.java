/*
 * Groups the category items of a combo with a vehicle and a memo. The category list is created
 * empty on first read. vehicleInfo and memo are returned as stored, so they may be null.
 */
package com.lorlalin.domain.vd;

import java.util.ArrayList;

public class VDInspectComboItem {
	/**
	 * This field is package-private, so same-package code can read it directly, and it stays null
	 * until getCategoryItems has run once.
	 */
	ArrayList<VDInspectCategoryItem> categoryItems;
	private VDVehicleInfo vehicleInfo;
	private String memo;

	public ArrayList<VDInspectCategoryItem> getCategoryItems() {
		if (categoryItems == null) {
			categoryItems = new ArrayList<VDInspectCategoryItem>();
		}
		return categoryItems;
	}

	public void setCategoryItems(ArrayList<VDInspectCategoryItem> categoryItems) {
		this.categoryItems = categoryItems;
	}

	public VDVehicleInfo getVehicleInfo() {
		return vehicleInfo;
	}

	public void setVehicleInfo(VDVehicleInfo vehicleInfo) {
		this.vehicleInfo = vehicleInfo;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

}
