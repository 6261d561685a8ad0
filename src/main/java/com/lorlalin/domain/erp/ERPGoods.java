/*
 * Serializable value holder for one goods record: ids, names, codes, two prices, a stock count, a
 * warning level and several int flags. Each String getter returns "" instead of null, so callers
 * can use the text without a null check. Setters store whatever they receive, including null.
 * Unset int and float fields read as zero.
 */
package com.lorlalin.domain.erp;

import java.io.Serializable;

public class ERPGoods implements Serializable {
	private int id;
	private int company_id;
	private String name;
	private String nickname;
	private String encode;
	private int type;
	/**
	 * Prices are floats, so decimal amounts such as 0.1 are stored approximately, and a sum of
	 * many prices can drift by small fractions.
	 */
	private float price;
	private float price_4s;
	private int factory_type;//全车相关配件有品牌类型
	private String origin;//产地
	private String bar_code;//商品条形码
	private String brand;//商品品名
	private String unit;//计量单位
	private int early_warning;//商品储存预警量
	private String suit;//商品适用车型
	private String memo;
	private int status;
	private int num;//当前库存量
	/**
	 * type_sub is a separate int from type; nothing here checks that the two are consistent.
	 */
	private int type_sub;//汽车商品子分类
	private int delete;//软删除标志
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCompany_id() {
		return company_id;
	}
	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}
	/**
	 * The field itself stays null; only the returned value is replaced by "", and the same rule
	 * holds for every String getter in this class. Serialization writes the raw field, so a null
	 * name is serialized as null.
	 */
	public String getName() {
		if (this.name == null) {
			return "";
		}
		return this.name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNickname() {
		if (this.nickname == null) {
			return "";
		}
		return this.nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getEncode() {
		if (this.encode == null) {
			return "";
		}
		return this.encode;
	}
	public void setEncode(String encode) {
		this.encode = encode;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public float getPrice_4s() {
		return price_4s;
	}
	public void setPrice_4s(float price_4s) {
		this.price_4s = price_4s;
	}
	public int getFactory_type() {
		return factory_type;
	}
	public void setFactory_type(int factory_type) {
		this.factory_type = factory_type;
	}
	public String getOrigin() {
		if (this.origin == null) {
			return "";
		}
		return this.origin;
	}
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	public String getBar_code() {
		if (this.bar_code == null) {
			return "";
		}
		return this.bar_code;
	}
	public void setBar_code(String bar_code) {
		this.bar_code = bar_code;
	}
	public String getBrand() {
		if (this.brand == null) {
			return "";
		}
		return this.brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getUnit() {
		if (this.unit == null) {
			return "";
		}
		return this.unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public int getEarly_warning() {
		return early_warning;
	}
	public void setEarly_warning(int early_warning) {
		this.early_warning = early_warning;
	}
	public String getSuit() {
		if (this.suit == null) {
			return "";
		}
		return this.suit;
	}
	public void setSuit(String suit) {
		this.suit = suit;
	}
	public String getMemo() {
		if (this.memo == null) {
			return "";
		}
		return this.memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * num and early_warning are independent ints; this class never compares them and never changes
	 * num on its own.
	 */
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getType_sub() {
		return type_sub;
	}
	public void setType_sub(int type_sub) {
		this.type_sub = type_sub;
	}
	public int getDelete() {
		return delete;
	}
	public void setDelete(int delete) {
		this.delete = delete;
	}
}
