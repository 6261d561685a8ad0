package com.lorlalin.domain.erp;

import java.io.Serializable;

/**
 * 支付方式. The chosen one is sent back as ERPServiceBalance.payType.
 */
public class ERPPayType implements Serializable {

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
