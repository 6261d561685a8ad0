/*
 * A plain pair of a public int code and a text value, with no accessors.
 */
package com.lorlalin.domain.erp;

public class ERPGoodsFactoryType {

	public int code;//商品出产品牌编码
	public String txt;
}
