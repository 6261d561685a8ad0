package com.lorlalin.domain.erp;

import java.io.Serializable;

/**
 * Goods search conditions sent with get_goods. Empty strings and type 0 mean "any"; num is 0 for
 * all goods and 1 when the filter panel's rb_inspected is checked.
 */
public class ERPGoodsFilter implements Serializable {

	private int company_id;
	private String name;
	private String encode;
	private String suit;
	private int type;
	private int type_sub;
	private int num;

	public int getCompany_id() {
		return company_id;
	}
	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}
	public String getName() {
		return name == null ? "" : name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEncode() {
		return encode == null ? "" : encode;
	}
	public void setEncode(String encode) {
		this.encode = encode;
	}
	public String getSuit() {
		return suit == null ? "" : suit;
	}
	public void setSuit(String suit) {
		this.suit = suit;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getType_sub() {
		return type_sub;
	}
	public void setType_sub(int type_sub) {
		this.type_sub = type_sub;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
}
