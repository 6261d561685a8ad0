/*
 * Serializable wrapper around a list of ERPServiceAssign. The list is created empty on the first
 * get or add. A list passed to the setter is stored by reference and used directly from then on.
 */
package com.lorlalin.domain.erp;

import java.io.Serializable;
import java.util.ArrayList;

public class ERPServiceAssignList implements Serializable{

	private ArrayList<ERPServiceAssign> serviceAssigns;

	public ArrayList<ERPServiceAssign> getServiceAssigns() {
		if (serviceAssigns == null) {
			serviceAssigns = new ArrayList<ERPServiceAssign>();
		}
		return serviceAssigns;
	}

	public void setServiceAssigns(ArrayList<ERPServiceAssign> serviceAssigns) {
		this.serviceAssigns = serviceAssigns;
	}
	
	public void addServiceAssign(ERPServiceAssign assign) {
		getServiceAssigns().add(assign);
	}
}
