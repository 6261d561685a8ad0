package com.lorlalin.domain.erp;

import java.util.ArrayList;

public class ERPGoodsSnpList {

	private ArrayList<ERPGoodsSnp> goods;

	/**
	 * Never returns null. The list is created on first call, including after setGoods(null).
	 */
	public ArrayList<ERPGoodsSnp> getGoods() {
		if (goods == null) {
			goods = new ArrayList<ERPGoodsSnp>();
		}
		return goods;
	}

	public void setGoods(ArrayList<ERPGoodsSnp> goods) {
		this.goods = goods;
	}
}
