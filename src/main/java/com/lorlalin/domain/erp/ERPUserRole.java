package com.lorlalin.domain.erp;

import java.io.Serializable;

/**
 * A user with his ERP role (role_id is one of ERPRoleid). user_id tells the server whom an
 * assignment names.
 */
public class ERPUserRole implements Serializable {

	private int user_id;
	private String surname;
	private int role_id;
	private String role_name;

	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getSurname() {
		return surname == null ? "" : surname;
	}
	public void setSurname(String surname) {
		this.surname = surname;
	}
	public int getRole_id() {
		return role_id;
	}
	public void setRole_id(int role_id) {
		this.role_id = role_id;
	}
	public String getRole_name() {
		return role_name == null ? "" : role_name;
	}
	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}
}
