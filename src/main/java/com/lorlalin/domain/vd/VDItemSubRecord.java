/*
 * Records one result for an item sub within a record: the record, item and sub ids, an int rs and
 * its text. equals accepts either a shared positive id or matching record_id, item_id and
 * item_sub_id.
 */
package com.lorlalin.domain.vd;

public class VDItemSubRecord {
	private int id;
	private int record_id;
	private int item_id;
	private int item_sub_id;
	private int rs;
	private String rs_txt;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRecord_id() {
		return record_id;
	}

	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}

	public int getItem_id() {
		return item_id;
	}

	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}

	public int getItem_sub_id() {
		return item_sub_id;
	}

	public void setItem_sub_id(int item_sub_id) {
		this.item_sub_id = item_sub_id;
	}

	public int getRs() {
		return rs;
	}

	public void setRs(int rs) {
		this.rs = rs;
	}

	public String getRs_txt() {
		return rs_txt == null ? "" : rs_txt;
	}

	public void setRs_txt(String rs_txt) {
		this.rs_txt = rs_txt;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null) {
			return false;
		}

		if (!(o instanceof VDItemSubRecord)) {
			return false;
		}
		VDItemSubRecord vdItemSubRecord = (VDItemSubRecord) o;

		// An id of 0 or less never matches here, so unsaved rows fall through to the id triple.
		// For example, ids 0 and 0 with record 8, item 3 and sub 5 on both sides are still equal.
		if (getId() > 0 && getId() == vdItemSubRecord.getId()) {
			return true;
		}

		// This line is also reached when both ids are positive but differ, so rows 10 and 11 with
		// the same triple still count as equal.
		return getRecord_id() == vdItemSubRecord.getRecord_id()
				&& getItem_id() == vdItemSubRecord.getItem_id()
				&& getItem_sub_id() == vdItemSubRecord.getItem_sub_id();
	}
}
