/*
 * Pairs one ERPService with the ERPServiceAssignUser entries it is assigned to. The user list is
 * created on the first get or add, so users can be added one at a time.
 */
package com.lorlalin.domain.erp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务分配，一条服务，可以同时分给多个员工
 *
 */
public class ERPServiceAssign implements Serializable{

	private ERPService service;
	/**
	 * Stays null until first accessed. Serializing this object requires every entry, and the
	 * service, to be serializable.
	 */
	private ArrayList<ERPServiceAssignUser> assignUsers;
	
	public ERPService getService() {
		return service;
	}
	public void setService(ERPService service) {
		this.service = service;
	}
	public ArrayList<ERPServiceAssignUser> getAssignUsers() {
		if (assignUsers == null) {
			assignUsers = new ArrayList<ERPServiceAssignUser>();
		}
		return assignUsers;
	}
	public void setAssignUsers(ArrayList<ERPServiceAssignUser> assignUsers) {
		this.assignUsers = assignUsers;
	}
	public void addAssignUser(ERPServiceAssignUser assignUser) {
		getAssignUsers().add(assignUser);
	}
}
