/*
 * Holds a list of ERPStockDepot entries that is created empty on first read, so getStockDepots
 * never returns null, even after setStockDepots(null).
 */
package com.lorlalin.domain.erp;

import java.util.ArrayList;

public class ERPStockDepotList {
	private ArrayList<ERPStockDepot> stockDepots;

	public ArrayList<ERPStockDepot> getStockDepots() {
		if (stockDepots == null) {
			stockDepots = new ArrayList<ERPStockDepot>();
		}
		return stockDepots;
	}

	public void setStockDepots(ArrayList<ERPStockDepot> stockDepots) {
		this.stockDepots = stockDepots;
	}
	
	/**
	 * Goes through the getter so the first add creates the list instead of failing on null.
	 */
	public void addStockDepot(ERPStockDepot stockDepot) {
		getStockDepots().add(stockDepot);
	}
}
