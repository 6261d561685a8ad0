/*
 * Wraps a list of ERPGoodsFactoryType that the getter creates empty on first use. If null is set
 * later, the next get or add replaces it with a new empty list.
 */
package com.lorlalin.domain.erp;

import java.util.ArrayList;

public class ERPGoodsFactoryTypeList {

	private ArrayList<ERPGoodsFactoryType> factoryTypes;

	public ArrayList<ERPGoodsFactoryType> getGoodsFactoryTypes() {
		if (factoryTypes == null) {
			factoryTypes = new ArrayList<ERPGoodsFactoryType>();
		}
		return factoryTypes;
	}

	public void setGoodsFactoryTypes(ArrayList<ERPGoodsFactoryType> factoryTypes) {
		this.factoryTypes = factoryTypes;
	}
	
	public void addGoodsFactoryType(ERPGoodsFactoryType factoryType) {
		getGoodsFactoryTypes().add(factoryType);
	}
}
