/*
 * Extends ERPGoods with two ERPGoodsType object references, a main type and a sub type. These sit
 * alongside the int type and type_sub fields inherited from ERPGoods, and nothing here keeps the
 * objects and the ints in agreement.
 */
package com.lorlalin.domain.erp;

public class ERPGoodNew extends ERPGoods {

	private ERPGoodsType goodsType;
	private ERPGoodsType goodsTypeSub;
	public ERPGoodsType getGoodsType() {
		return goodsType;
	}
	public void setGoodsType(ERPGoodsType goodsType) {
		this.goodsType = goodsType;
	}
	public ERPGoodsType getGoodsTypeSub() {
		return goodsTypeSub;
	}
	public void setGoodsTypeSub(ERPGoodsType goodsTypeSub) {
		this.goodsTypeSub = goodsTypeSub;
	}
	
}
