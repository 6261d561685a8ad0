package com.lorlalin.domain.erp;

import java.io.Serializable;

/**
 * 仓库, shown by its name. Its id travels as ERPDepotPosition.depot_id.
 */
public class ERPDepot implements Serializable {

	private String name;

	public String getName() {
		return name == null ? "" : name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
