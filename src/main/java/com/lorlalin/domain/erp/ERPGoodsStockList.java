/*
 * A list of ERPGoodsStock created lazily. getGoodsStocks and addGoodsStock share the same null
 * check, so whichever is called first creates the list.
 */
package com.lorlalin.domain.erp;

import java.util.ArrayList;

public class ERPGoodsStockList {

	private ArrayList<ERPGoodsStock> goodsStocks;

	public ArrayList<ERPGoodsStock> getGoodsStocks() {
		if (goodsStocks == null) {
			goodsStocks = new ArrayList<ERPGoodsStock>();
		}
		return goodsStocks;
	}

	public void setGoodsStocks(ArrayList<ERPGoodsStock> goodsStocks) {
		this.goodsStocks = goodsStocks;
	}
	
	public void addGoodsStock(ERPGoodsStock goodsStock) {
		getGoodsStocks().add(goodsStock);
	}
}
