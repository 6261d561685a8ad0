/*
 * Serializable inspection category whose identity is its categoryid alone; the name matters only
 * as a tie-break when sorting, and a null name reads as an empty string.
 */
package com.lorlalin.domain.vd;

import java.io.Serializable;

/**
 * 检测大类. Identity is categoryid, the id VDInspectItem.categoryid refers to.
 */
public class VDInspectCategory implements Serializable, Comparable<VDInspectCategory> {
	private static final long serialVersionUID = 3172545402211316641L;
	private int categoryid;
	private String name;

	public int getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof VDInspectCategory)) {
			return false;
		}
		// Equality and hashCode use only categoryid, so two categories with id 5 but different
		// names are equal and hash alike.
		return getCategoryid() == ((VDInspectCategory) o).getCategoryid();
	}

	@Override
	public int hashCode() {
		return categoryid;
	}

	/**
	 * Orders by categoryid, then name, as VDInspectItem does. A null argument ranks first.
	 */
	@Override
	public int compareTo(VDInspectCategory another) {
		if (another == null) {
			return 1;
		}
		if (getCategoryid() != another.getCategoryid()) {
			// Compares with < rather than subtracting, so ids such as Integer.MIN_VALUE and 1
			// cannot overflow into a wrong sign.
			return getCategoryid() < another.getCategoryid() ? -1 : 1;
		}
		return getName().compareTo(another.getName());
	}
}
