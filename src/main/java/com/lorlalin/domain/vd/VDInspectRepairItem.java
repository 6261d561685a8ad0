/*
 * Describes one repair entry linking a recordid to a VDInspectItem, with a method code and create
 * and update date strings. equals picks one of two rules. A saved entry, with repairid above 0,
 * matches only by repairid. Two unsaved entries match by recordid and inspect item.
 */
package com.lorlalin.domain.vd;

/**
 * 维修计划项目表
 * 
 */
public class VDInspectRepairItem {
	private int repairid;
	private int recordid;
	private int repair_method;
	private VDInspectItem inspectItem;
	private String createdate;
	private String updatedate;

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (o instanceof VDInspectRepairItem) {
			if (this == o) {
				return true;
			}
			VDInspectRepairItem repairItem = (VDInspectRepairItem) o;
			// When either item is saved, with repairid above 0, repairid alone decides.
			if (getRepairid() > 0 || repairItem.getRepairid() > 0) {
				// If this entry has repairid 5 and the other has 0, then 5 == 0 is false, so a
				// saved entry never equals an unsaved one.
				return repairid == repairItem.getRepairid();
			} else {
				// Two unsaved items match on recordid plus the inspect item's itemid and
				// categoryid; if either inspect item is null, it equals nothing but itself.
				if (getInspectItem() != null
						&& repairItem.getInspectItem() != null) {
					// Inspect items compare by itemid and categoryid. For example, two unsaved
					// entries for record 12 that point at item 3 of category 7 are equal even if
					// their repair_method differs.
					return getRecordid() == repairItem.getRecordid()
							&& getInspectItem()
									.equals(repairItem.getInspectItem());
				} else {
					return false;
				}
			}
		}
		return false;
	}

	public int getRepairid() {
		return repairid;
	}

	public void setRepairid(int repairid) {
		this.repairid = repairid;
	}

	public int getRecordid() {
		return recordid;
	}

	public void setRecordid(int recordid) {
		this.recordid = recordid;
	}

	public int getRepair_method() {
		return repair_method;
	}

	public void setRepair_method(int repair_method) {
		this.repair_method = repair_method;
	}

	public VDInspectItem getInspectItem() {
		return inspectItem;
	}

	public void setInspectItem(VDInspectItem inspectItem) {
		this.inspectItem = inspectItem;
	}

	/**
	 * The date getters map null to "" and keep the text as given, with no parsing.
	 */
	public String getCreatedate() {
		return createdate == null ? "" : createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getUpdatedate() {
		return updatedate == null ? "" : updatedate;
	}

	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}
}
