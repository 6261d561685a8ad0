package com.lorlalin.domain.erp;

import java.io.Serializable;

/**
 * One employee assigned to a service. Only the employee is read here.
 */
public class ERPServiceAssignUser implements Serializable {

	private ERPUserRole userRole;

	/**
	 * Returned as stored, so null until set.
	 */
	public ERPUserRole getUserRole() {
		return userRole;
	}
	public void setUserRole(ERPUserRole userRole) {
		this.userRole = userRole;
	}
}
