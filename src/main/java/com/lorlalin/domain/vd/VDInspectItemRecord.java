package com.lorlalin.domain.vd;

import java.util.ArrayList;

/**
 * The results of one inspect item on one record: its sub-item results, memo and photos.
 * record_status is the record's status (VDRecordStatus); from 200 on it can no longer change.
 */
public class VDInspectItemRecord {
	private int record_id;
	private int item_id;
	private int record_status;
	private String memo;
	private String httpheader;
	private ArrayList<VDPicture> pictures;
	private ArrayList<VDItemSubRecord> itemSubRecords;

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

	public int getRecord_status() {
		return record_status;
	}

	public void setRecord_status(int record_status) {
		this.record_status = record_status;
	}

	public String getMemo() {
		return memo == null ? "" : memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * URL prefix of the pictures' file names.
	 */
	public String getHttpheader() {
		return httpheader == null ? "" : httpheader;
	}

	public void setHttpheader(String httpheader) {
		this.httpheader = httpheader;
	}

	public ArrayList<VDPicture> getPictures() {
		if (pictures == null) {
			pictures = new ArrayList<VDPicture>();
		}
		return pictures;
	}

	public void setPictures(ArrayList<VDPicture> pictures) {
		this.pictures = pictures;
	}

	public ArrayList<VDItemSubRecord> getItemSubRecords() {
		if (itemSubRecords == null) {
			itemSubRecords = new ArrayList<VDItemSubRecord>();
		}
		return itemSubRecords;
	}

	public void setItemSubRecords(ArrayList<VDItemSubRecord> itemSubRecords) {
		this.itemSubRecords = itemSubRecords;
	}
}
