/*
 * Serializable id and name of a service category; an unset name reads as an empty string, never
 * null.
 */
package com.lorlalin.domain.erp;

import java.io.Serializable;

/**
 * 服务大类.
 */
public class ERPServiceCategory implements Serializable {

	private int id;
	private String name;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name == null ? "" : name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
