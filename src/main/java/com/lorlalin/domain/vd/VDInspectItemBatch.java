/*
 * Carries a recordid with a list of item sub ids for a batch change. The id list is created empty
 * on first read, so getItemSubIds never returns null and callers can add to it directly.
 */
package com.lorlalin.domain.vd;

import java.util.ArrayList;

/**
 * 批量修改itemSub状态
 * 
 */
public class VDInspectItemBatch {
	private int recordid;
	private ArrayList<Integer> itemSubIds;

	public int getRecordid() {
		return recordid;
	}

	public void setRecordid(int recordid) {
		this.recordid = recordid;
	}

	public ArrayList<Integer> getItemSubIds() {
		if (itemSubIds == null) {
			itemSubIds = new ArrayList<Integer>();
		}
		return itemSubIds;
	}

	public void setItemSubIds(ArrayList<Integer> itemSubIds) {
		this.itemSubIds = itemSubIds;
	}
}
