/*
 * Holds the services of one record_id together with an enable_inventory int flag. The service list
 * is created empty on the first get or add.
 */
package com.lorlalin.domain.erp;

import java.util.ArrayList;

public class ERPServiceList {

	/**
	 * Applies to the list as a whole; services are added without any check against it.
	 */
	private int record_id;
	private int enable_inventory;//标识启用了仓库管理
	private ArrayList<ERPService> services;
	
	public int getRecord_id() {
		return record_id;
	}
	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}
	public int getEnable_inventory() {
		return enable_inventory;
	}
	public void setEnable_inventory(int enable_inventory) {
		this.enable_inventory = enable_inventory;
	}
	public ArrayList<ERPService> getServices() {
		if (services == null) {
			services = new ArrayList<ERPService>();
		}
		return services;
	}
	public void setServices(ArrayList<ERPService> services) {
		this.services = services;
	}
	
	public void addService(ERPService service) {
		getServices().add(service);
	}
}
