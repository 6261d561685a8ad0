package com.lorlalin.domain.erp;

import java.io.Serializable;

/**
 * 商品分类 (a top-level type or a sub-type of one).
 */
public class ERPGoodsType implements Serializable {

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
