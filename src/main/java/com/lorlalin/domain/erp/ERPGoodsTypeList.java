/*
 * A list of ERPGoodsType created empty on the first get or add; a list passed to the setter is
 * stored by reference.
 */
package com.lorlalin.domain.erp;

import java.util.ArrayList;

public class ERPGoodsTypeList {

	private ArrayList<ERPGoodsType> goodsTypes;

	public ArrayList<ERPGoodsType> getGoodsTypes() {
		if (goodsTypes == null) {
			goodsTypes = new ArrayList<ERPGoodsType>();
		}
		return goodsTypes;
	}

	public void setGoodsTypes(ArrayList<ERPGoodsType> goodsTypes) {
		this.goodsTypes = goodsTypes;
	}
	
	public void addGoodsType(ERPGoodsType goodsType) {
		getGoodsTypes().add(goodsType);
	}
}
