/*
 * Pairs one VDInspectCategory with the VDInspectItem list under it. Both are created on first
 * read, so the getters never return null. Equality and hashing rest only on the category, so two
 * instances with the same category but different item lists are equal.
 */
package com.lorlalin.domain.vd;

import java.util.ArrayList;

/**
 * 接车检测大项表
 */
public class VDInspectCategoryItem {
	private VDInspectCategory category;
	private ArrayList<VDInspectItem> inspectItems;

	public VDInspectCategory getCategory() {
		if (category == null) {
			category = new VDInspectCategory();
		}
		return category;
	}

	public void setCategory(VDInspectCategory category) {
		this.category = category;
	}

	public ArrayList<VDInspectItem> getInspectItems() {
		if (inspectItems == null) {
			inspectItems = new ArrayList<VDInspectItem>();
		}
		return inspectItems;
	}

	public void setInspectItems(ArrayList<VDInspectItem> inspectItems) {
		this.inspectItems = inspectItems;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so a null argument is rejected before the cast.
		if (!(o instanceof VDInspectCategoryItem)) {
			return false;
		}

		if (this == o) {
			return true;
		}

		VDInspectCategoryItem vdInspectCategoryItem = (VDInspectCategoryItem) o;
		return getCategory().equals(vdInspectCategoryItem.getCategory());
	}

	@Override
	public int hashCode() {
		return getCategory().hashCode();
	}

}
