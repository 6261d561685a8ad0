/*
 * Describes one inspect item with its ids, texts and list of VDInspectItemSub options. Identity is
 * the pair itemid and categoryid: equals and hashCode use only those two. compareTo sorts by
 * categoryid, then itemid, then name, and compare delegates to compareTo, so the class is also its
 * own Comparator.
 */
package com.lorlalin.domain.vd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * 推荐维修项目表
 */
public class VDInspectItem implements Serializable,
		Comparable<VDInspectItem>, Comparator<VDInspectItem> {
	private static final long serialVersionUID = 2994522461636601405L;
	private int itemid;
	private int companyid;
	private int categoryid;
	private String name;
	private String memo;
	private String inspect_memo;

	private ArrayList<VDInspectItemSub> itemSubs;

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public int getCompanyid() {
		return companyid;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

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

	public String getMemo() {
		return memo == null ? "" : memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * Unlike getName and getMemo, this returns the field as stored, so it can be null.
	 */
	public String getInspect_memo() {
		return inspect_memo;
	}

	public void setInspect_memo(String inspect_memo) {
		this.inspect_memo = inspect_memo;
	}

	public ArrayList<VDInspectItemSub> getItemSubs() {
		if (itemSubs == null) {
			itemSubs = new ArrayList<VDInspectItemSub>();
		}
		return itemSubs;
	}

	public void setItemSubs(ArrayList<VDInspectItemSub> itemSubs) {
		this.itemSubs = itemSubs;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VDInspectItem)) {
			return false;
		}

		if (this == o) {
			return true;
		}

		VDInspectItem vdInspectItem = (VDInspectItem) o;
		return getItemid() == vdInspectItem.getItemid()
				&& getCategoryid() == vdInspectItem.getCategoryid();
	}

	@Override
	public int hashCode() {
		// Mixes both ids; for example, itemid 3 and categoryid 7 give 31*3+7 = 100, and equal
		// items always share a hash.
		return 31 * getItemid() + getCategoryid();
	}

	@Override
	public int compareTo(VDInspectItem another) {
		if (another == null) {
			return 1;
		}
		// Comparing with relational operators instead of subtracting avoids int overflow when the
		// ids have opposite signs and large magnitudes.
		if (getCategoryid() != another.getCategoryid()) {
			return getCategoryid() <= another.getCategoryid() ? -1 : 1;
		}
		if (getItemid() != another.getItemid()) {
			return getItemid() <= another.getItemid() ? -1 : 1;
		}
		// Name only breaks ties between items with the same two ids, and getName gives "" for
		// null, so this call cannot throw.
		return getName().compareTo(another.getName());
	}

	@Override
	public int compare(VDInspectItem lhs, VDInspectItem rhs) {
		// A null lhs comes first. A non-null lhs against a null rhs reaches compareTo, which
		// returns 1, so nulls sort first either way.
		if (lhs == null) {
			return rhs == null ? 0 : -1;
		}
		return lhs.compareTo(rhs);
	}

}
