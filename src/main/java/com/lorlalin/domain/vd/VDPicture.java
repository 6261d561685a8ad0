package com.lorlalin.domain.vd;

import java.io.Serializable;

/**
 * A photo of one inspect item of a record. pictureurl is the file name, shown under the record's
 * httpheader. A negative id marks the screen's "take photo" tile.
 */
public class VDPicture implements Serializable {
	private static final long serialVersionUID = 4620361745372016217L;
	private int id;
	private int recordid;
	private int itemid;
	private int picturetypecode;
	private String pictureurl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRecordid() {
		return recordid;
	}

	public void setRecordid(int recordid) {
		this.recordid = recordid;
	}

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public int getPicturetypecode() {
		return picturetypecode;
	}

	public void setPicturetypecode(int picturetypecode) {
		this.picturetypecode = picturetypecode;
	}

	public String getPictureurl() {
		return pictureurl == null ? "" : pictureurl;
	}

	public void setPictureurl(String pictureurl) {
		this.pictureurl = pictureurl;
	}
}
