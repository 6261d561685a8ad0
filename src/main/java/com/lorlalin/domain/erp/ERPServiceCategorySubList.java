/*
 * A list of ERPServiceCategorySub created empty on the first get or add. A list passed to the
 * setter is held by reference, so later adds go into the caller's list.
 */
package com.lorlalin.domain.erp;

import java.util.ArrayList;

public class ERPServiceCategorySubList {

	private ArrayList<ERPServiceCategorySub> serviceCategorySubs;

	public ArrayList<ERPServiceCategorySub> getServiceCategorySubs() {
		if (serviceCategorySubs == null) {
			serviceCategorySubs = new ArrayList<ERPServiceCategorySub>();
		}
		return serviceCategorySubs;
	}

	public void setServiceCategorySubs(
			ArrayList<ERPServiceCategorySub> serviceCategorySubs) {
		this.serviceCategorySubs = serviceCategorySubs;
	}
	
	public void addServiceCategorySub(ERPServiceCategorySub serviceCategorySub) {
		getServiceCategorySubs().add(serviceCategorySub);
	}
}
