/*
 * Pairs one ERPGoodsSnp with a list of ERPStockDepot entries. The list is created empty on the
 * first get or add, so depots can be added without setting a list first.
 */
package com.lorlalin.domain.erp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品在当前店所有仓库中的库存情况
 *
 */
public class ERPGoodsStock implements Serializable {

	private ERPGoodsSnp goodsSnp;
	/**
	 * Because the class is Serializable, any non-null goodsSnp or depot entry must itself be
	 * serializable, or serialization throws NotSerializableException.
	 */
	private ArrayList<ERPStockDepot> stockDepots;
	
	public ERPGoodsSnp getGoodsSnp() {
		return goodsSnp;
	}
	public void setGoodsSnp(ERPGoodsSnp goodsSnp) {
		this.goodsSnp = goodsSnp;
	}
	public ArrayList<ERPStockDepot> getStockDepots() {
		if (stockDepots == null) {
			stockDepots = new ArrayList<ERPStockDepot>();
		}
		return stockDepots;
	}
	public void setStockDepots(ArrayList<ERPStockDepot> stockDepots) {
		this.stockDepots = stockDepots;
	}
	public void addStockDepot(ERPStockDepot stockDepot) {
		getStockDepots().add(stockDepot);
	}
}
