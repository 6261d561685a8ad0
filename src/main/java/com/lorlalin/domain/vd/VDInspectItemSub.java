/*
 * Describes one sub option of an inspect item: its own id, the parent itemid, a name, three status
 * texts and an int rs. Identity is the pair itemid and itemsubid, which equals and hashCode use.
 * compareTo sorts by itemid, then itemsubid, then name, and compare delegates to it.
 */
package com.lorlalin.domain.vd;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 维修项目选项表
 */
public class VDInspectItemSub implements Serializable,
		Comparable<VDInspectItemSub>, Comparator<VDInspectItemSub> {
	private static final long serialVersionUID = 2852151668827096923L;
	private int itemsubid;
	private int itemid;
	private String name;
	private String status_1;
	private String status_2;
	private String status_3;

	/**
	 * rs takes no part in equals, hashCode or ordering, so changing it leaves an element's place
	 * in sets and sorted lists unchanged.
	 */
	private int rs;

	public int getItemsubid() {
		return itemsubid;
	}

	public void setItemsubid(int itemsubid) {
		this.itemsubid = itemsubid;
	}

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus_1() {
		return status_1 == null ? "" : status_1;
	}

	public void setStatus_1(String status_1) {
		this.status_1 = status_1;
	}

	public String getStatus_2() {
		return status_2 == null ? "" : status_2;
	}

	public void setStatus_2(String status_2) {
		this.status_2 = status_2;
	}

	public String getStatus_3() {
		return status_3 == null ? "" : status_3;
	}

	public void setStatus_3(String status_3) {
		this.status_3 = status_3;
	}

	public int getRs() {
		return rs;
	}

	public void setRs(int rs) {
		this.rs = rs;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VDInspectItemSub)) {
			return false;
		}

		if (this == o) {
			return true;
		}

		VDInspectItemSub vdInspectItemSub = (VDInspectItemSub) o;
		return getItemid() == vdInspectItemSub.getItemid()
				&& getItemsubid() == vdInspectItemSub.getItemsubid();
	}

	@Override
	public int hashCode() {
		// For example, itemid 2 and itemsubid 5 give 31*2+5 = 67.
		return 31 * getItemid() + getItemsubid();
	}

	@Override
	public int compareTo(VDInspectItemSub another) {
		if (another == null) {
			return 1;
		}
		// Subs group by parent item first, so all options of item 4 come before any option of item
		// 9, whatever their sub ids.
		if (getItemid() != another.getItemid()) {
			return getItemid() <= another.getItemid() ? -1 : 1;
		}
		if (getItemsubid() != another.getItemsubid()) {
			return getItemsubid() <= another.getItemsubid() ? -1 : 1;
		}
		// Reached only when both ids match; getName maps null to "", so String.compareTo never
		// sees null.
		return getName().compareTo(another.getName());

	}

	@Override
	public int compare(VDInspectItemSub lhs, VDInspectItemSub rhs) {
		// A null lhs sorts first and two nulls are equal. A non-null lhs against null gets 1 from
		// compareTo.
		if (lhs == null) {
			return rhs == null ? 0 : -1;
		}
		return lhs.compareTo(rhs);
	}
}
