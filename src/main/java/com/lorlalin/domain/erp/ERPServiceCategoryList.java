/*
 * A list of ERPServiceCategory created empty on the first get or add. A null passed to the setter
 * is replaced by a new empty list on the next access.
 */
package com.lorlalin.domain.erp;

import java.util.ArrayList;

public class ERPServiceCategoryList {

	private ArrayList<ERPServiceCategory> serviceCategories;

	public ArrayList<ERPServiceCategory> getServiceCategories() {
		if (serviceCategories == null) {
			serviceCategories = new ArrayList<ERPServiceCategory>();
		}
		return serviceCategories;
	}

	public void setServiceCategories(ArrayList<ERPServiceCategory> serviceCategories) {
		this.serviceCategories = serviceCategories;
	}
	
	public void addServiceCategory(ERPServiceCategory serviceCategory) {
		getServiceCategories().add(serviceCategory);
	}
}
