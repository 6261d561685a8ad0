/*
 * Carries one record's flow data as plain fields: ids and counters as int, amounts as float, and
 * texts and times as String. Nothing is computed here. Every getter reads a field and every setter
 * overwrites it, with no checks or ranges enforced.
 */
package com.lorlalin.domain.erp;

public class ERPVehicleFlowInfo {
	/**
	 * Int fields start at 0 when never set, so a record_id or counter of 0 cannot be told apart
	 * from a missing value.
	 */
	private int record_id;
	private int status;
	private String reception_memo;
	private String receiver;
	private String reception_date;
	private String inspector;
	private String inspect_date;
	private String inspect_memo;
	/**
	 * Float amounts also default to 0.0 and keep only about seven significant digits; for example,
	 * 123456.78 is stored as 123456.78125.
	 */
	private float total_price;
	private String service_cates;
	private int assign_wait;
	private int assigned;
	private int goods_recept_wait;
	private int goods_recepted;
	private String vin;
	private float procceds;
	private String balanceTime;
	private String pay_type;

	public int getRecord_id() {
		return record_id;
	}

	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Like most String getters here, this turns null into an empty string, so callers can
	 * concatenate or compare without a null check.
	 */
	public String getReception_memo() {
		return reception_memo == null ? "" : reception_memo;
	}

	public void setReception_memo(String reception_memo) {
		this.reception_memo = reception_memo;
	}

	public String getReceiver() {
		return receiver == null ? "" : receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReception_date() {
		return reception_date == null ? "" : reception_date;
	}

	public void setReception_date(String reception_date) {
		this.reception_date = reception_date;
	}

	public String getInspector() {
		return inspector == null ? "" : inspector;
	}

	public void setInspector(String inspector) {
		this.inspector = inspector;
	}

	public String getInspect_date() {
		return inspect_date == null ? "" : inspect_date;
	}

	public void setInspect_date(String inspect_date) {
		this.inspect_date = inspect_date;
	}

	public String getInspect_memo() {
		return inspect_memo == null ? "" : inspect_memo;
	}

	public void setInspect_memo(String inspect_memo) {
		this.inspect_memo = inspect_memo;
	}

	public float getTotal_price() {
		return total_price;
	}

	public void setTotal_price(float total_price) {
		this.total_price = total_price;
	}

	public String getService_cates() {
		return service_cates == null ? "" : service_cates;
	}

	public void setService_cates(String service_cates) {
		this.service_cates = service_cates;
	}

	public int getAssign_wait() {
		return assign_wait;
	}

	public void setAssign_wait(int assign_wait) {
		this.assign_wait = assign_wait;
	}

	public int getAssigned() {
		return assigned;
	}

	public void setAssigned(int assigned) {
		this.assigned = assigned;
	}

	public int getGoods_recept_wait() {
		return goods_recept_wait;
	}

	public void setGoods_recept_wait(int goods_recept_wait) {
		this.goods_recept_wait = goods_recept_wait;
	}

	public int getGoods_recepted() {
		return goods_recepted;
	}

	public void setGoods_recepted(int goods_recepted) {
		this.goods_recepted = goods_recepted;
	}

	/**
	 * Unlike the other String getters in this class, this returns vin as stored, so it can be
	 * null.
	 */
	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public float getProcceds() {
		return procceds;
	}

	public void setProcceds(float procceds) {
		this.procceds = procceds;
	}

	public String getBalanceTime() {
		return balanceTime == null ? "" : balanceTime;
	}

	public void setBalanceTime(String balanceTime) {
		this.balanceTime = balanceTime;
	}

	public String getPay_type() {
		return pay_type == null ? "" : pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	
}
