/*
 * Holds one inspection record row as flat fields: its vehicle, company, combo, people, status and
 * plate data, plus create and update times as text. Identity is recordid alone, and both equals
 * and hashCode use it. As a result, two rows with the same recordid act as one record in sets and
 * maps, whatever their other fields hold. String getters map null to an empty string, and
 * setCategory_name shortens long names before storing them.
 */
package com.lorlalin.domain.vd;

import java.io.Serializable;

public class VDRecord implements Serializable {
	private static final long serialVersionUID = -5989560750827619181L;

	private int recordid;
	private int vehicle_id;
	private int companyid;
	private int score;
	private int miles;
	private int combo_id;
	private String combo_name;
	/**
	 * inspector is an int, while receiver and deliver are Strings, so the three people fields are
	 * not interchangeable.
	 */
	private int inspector;
	private String receiver;
	private String deliver;
	private int status;
	private String created;
	private String updated;
	private String series;
	private String brand;
	private String vin;
	private int platetypecode;
	private String platenumber;
	private String brandicon;
	private String category_name;

	public int getRecordid() {
		return recordid;
	}

	public void setRecordid(int recordid) {
		this.recordid = recordid;
	}

	public int getCompanyid() {
		return companyid;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	public int getVehicle_id() {
		return vehicle_id;
	}

	public void setVehicle_id(int vehicle_id) {
		this.vehicle_id = vehicle_id;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getMiles() {
		return miles;
	}

	public void setMiles(int miles) {
		this.miles = miles;
	}

	public int getCombo_id() {
		return combo_id;
	}

	public void setCombo_id(int combo_id) {
		this.combo_id = combo_id;
	}

	public int getInspector() {
		return inspector;
	}

	public void setInspector(int inspector) {
		this.inspector = inspector;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPlatenumber() {
		return platenumber == null ? "" : platenumber;
	}

	public void setPlatenumber(String platenumber) {
		this.platenumber = platenumber;
	}

	public int getPlatetypecode() {
		return platetypecode;
	}

	public void setPlatetypecode(int platetypecode) {
		this.platetypecode = platetypecode;
	}

	public String getVin() {
		return vin == null ? "" : vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getBrand() {
		return brand == null ? "" : brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getSeries() {
		return series == null ? "" : series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getCreated() {
		return created == null ? "" : created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getUpdated() {
		return updated == null ? "" : updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public String getBrandicon() {
		return brandicon == null ? "" : brandicon;
	}

	public void setBrandicon(String brandicon) {
		this.brandicon = brandicon;
	}

	public String getCombo_name() {
		return combo_name == null ? "" : combo_name;
	}

	public void setCombo_name(String combo_name) {
		this.combo_name = combo_name;
	}

	public String getCategory_name() {
		return category_name == null ? "" : category_name;
	}

	/**
	 * Names of 20 characters or fewer, and null, are stored unchanged; getCategory_name then
	 * returns a stored null as "".
	 */
	public void setCategory_name(String category_name) {
		// Long lists are cut at the first 、 within the first 20 characters
		if (category_name != null && category_name.length() > 20) {
			// The greedy .{0,20} backtracks to the last 、 that has at most 20 characters before
			// it. For example, in a 26-character name with 、 after characters 6 and 13, the first
			// 13 characters are kept and "..." is added. If there is no such 、, the pattern does
			// not match and the string stays whole.
			category_name = category_name.replaceAll("^(.{0,20})、.*", "$1...");
		}
		this.category_name = category_name;
	}

	public String getReceiver() {
		return receiver == null ? "" : receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getDeliver() {
		return deliver == null ? "" : deliver;
	}

	public void setDeliver(String deliver) {
		this.deliver = deliver;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		
		if (this == o) {
			return true;
		}

		if (!(o instanceof VDRecord)) {
			return false;
		}

		VDRecord vdRecord = (VDRecord) o;
		// Only recordid is compared, so two unsaved rows that both have recordid 0 are equal.
		return this.getRecordid() == vdRecord.getRecordid();
	}

	@Override
	public int hashCode() {
		// The hash matches equals by using recordid itself; for example, record 42 hashes to 42.
		return getRecordid();
	}

}
