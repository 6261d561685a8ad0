package com.lorlalin.domain.vd;

import java.util.ArrayList;

/**
 * One page of inspection records. Sent as the request (paging and search fields) and returned with
 * records filled. An empty platenumber and platetype -1 mean any plate; companyid and userid 0
 * mean not restricted.
 */
public class VDRecordList {
	private int offset;
	private int pagecount;
	private String platenumber;
	private int platetype = -1;
	private int companyid;
	private int userid;
	private ArrayList<VDRecord> records;

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public String getPlatenumber() {
		return platenumber == null ? "" : platenumber;
	}

	public void setPlatenumber(String platenumber) {
		this.platenumber = platenumber;
	}

	public int getPlatetype() {
		return platetype;
	}

	public void setPlatetype(int platetype) {
		this.platetype = platetype;
	}

	public int getCompanyid() {
		return companyid;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	/**
	 * Never returns null: an unset or nulled list is replaced by an empty one.
	 */
	public ArrayList<VDRecord> getRecords() {
		if (records == null) {
			records = new ArrayList<VDRecord>();
		}
		return records;
	}

	public void setRecords(ArrayList<VDRecord> records) {
		this.records = records;
	}
}
