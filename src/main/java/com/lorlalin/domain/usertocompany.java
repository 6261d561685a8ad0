/*
 * Carries a user's link to a company, with user, company and contact details, and turns part of it
 * into XML. toxml writes ten fields as child elements, and fromxml reads the same ten tags back
 * through a caller-supplied XmlPullParser, so the two lists must change together. The other
 * fields, such as companyname, usertype, userRole and enable_inventory, are set only through
 * setters and are lost on an XML round trip. String getters return "" in place of null, so callers
 * need no null checks.
 */
package com.lorlalin.domain;

import com.lorlalin.domain.erp.ERPUserRole;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class usertocompany {

	private int userid;
	private int companyid;
	private int companytypecode;
	private String areacode = "";
	private String legalperson = "";
	private String businessscope = "";
	private String username = "";
	private int userlevel;
	private String surname = "";
	private String expirationdate = "";
	/**
	 * These contact fields start as null rather than "", unlike the string fields above, but their
	 * getters still return "" for null.
	 */
	private String companyname;
	private String address;
	private String companyphone;
	private String zipcode;
	private String licenseno;
	private String idno;
	private String gender;
	private String email;
	private String userphone;
	private int usertype; 
	private String plateprenumber =""; 
	private int effectiveDays;
	/**
	 * The only field that is neither a primitive nor a string; its getter returns it as stored, so
	 * it may be null.
	 */
	private ERPUserRole userRole;
	private int enable_inventory;

	/**
	 * String values come through the null-safe getters, so an unset field writes an empty element
	 * such as <surname></surname>. The order of elements does not matter to fromxml, which matches
	 * tags by name.
	 */
	public String toxml() {
		StringBuffer buffer = new StringBuffer("<usertocompany>");
		buffer.append("<userid>").append(getUserid()).append("</userid>");
		buffer.append("<companyid>").append(getCompanyid()).append("</companyid>");
		buffer.append("<companytypecode>").append(getCompanytypecode()).append("</companytypecode>");
		buffer.append("<areacode>").append(escapeXml(getAreacode())).append("</areacode>");
		buffer.append("<legalperson>").append(escapeXml(getLegalperson())).append("</legalperson>");
		buffer.append("<username>").append(escapeXml(getUsername())).append("</username>");
		buffer.append("<userlevel>").append(getUserlevel()).append("</userlevel>");
		buffer.append("<surname>").append(escapeXml(getSurname())).append("</surname>");
		buffer.append("<expirationdate>").append(getExpirationdate()).append("</expirationdate>");
		buffer.append("<businessscope>").append(escapeXml(getBusinessscope())).append("</businessscope>");
		buffer.append("</usertocompany>");
		return buffer.toString();
	}

	/**
	 * Replaces & before < and > so the ampersands it inserts are not escaped a second time.
	 */
	private static String escapeXml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Points the given parser at the string and acts only on START_TAG events, matching known
	 * names and skipping any other element. Each value is read with nextText and trimmed.
	 * Integer.parseInt on userid, companyid, companytypecode or userlevel throws on non-numeric
	 * text, including an empty element, and the exception propagates. Tags absent from the input
	 * leave fields at 0 or "". A repeated tag overwrites the earlier value.
	 */
	public static usertocompany fromxml(String xmlcontent, XmlPullParser xmlParser) throws Exception {
		usertocompany usertocompany = new usertocompany();
		xmlParser.setInput(new StringReader(xmlcontent));
		int eventType = xmlParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("userid".equals(xmlParser.getName())) {
					usertocompany.setUserid(Integer.parseInt(xmlParser.nextText().trim()));
				} else if ("companyid".equals(xmlParser.getName())) {
					usertocompany.setCompanyid(Integer.parseInt(xmlParser.nextText().trim()));
				} else if ("companytypecode".equals(xmlParser.getName())) {
					usertocompany.setCompanytypecode(Integer.parseInt(xmlParser.nextText().trim()));
				} else if ("areacode".equals(xmlParser.getName())) {
					usertocompany.setAreacode(xmlParser.nextText().trim());
				} else if ("legalperson".equals(xmlParser.getName())) {
					usertocompany.setLegalperson(xmlParser.nextText().trim());
				} else if ("username".equals(xmlParser.getName())) {
					usertocompany.setUsername(xmlParser.nextText().trim());
				} else if ("userlevel".equals(xmlParser.getName())) {
					usertocompany.setUserlevel(Integer.parseInt(xmlParser.nextText().trim()));
				} else if ("businessscope".equals(xmlParser.getName())) {
					usertocompany.setBusinessscope(xmlParser.nextText().trim());
				} else if ("surname".equals(xmlParser.getName())) {
					usertocompany.setSurname(xmlParser.nextText().trim());
				} else if ("expirationdate".equals(xmlParser.getName())) {
					usertocompany.setExpirationdate(xmlParser.nextText().trim());
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = xmlParser.next();
		}
		return usertocompany;
	}

	/**
	 * Compares for exact equality, so a userlevel of 16 gives true while 17 or 0 gives false.
	 */
	public boolean isSignOnly() {
		
		// 只能签单
		return userlevel==16;
	}
	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getCompanyid() {
		return companyid;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	public int getCompanytypecode() {
		return companytypecode;
	}

	public void setCompanytypecode(int companytypecode) {
		this.companytypecode = companytypecode;
	}

	/**
	 * Each string getter maps a stored null to "", while the setters store null as given.
	 */
	public String getAreacode() {
		return areacode==null?"":areacode;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}

	public String getLegalperson() {
		return legalperson==null?"":legalperson;
	}

	public void setLegalperson(String legalperson) {
		this.legalperson = legalperson;
	}

	public String getBusinessscope() {
		return businessscope==null?"":businessscope;
	}

	public void setBusinessscope(String businessscope) {
		this.businessscope = businessscope;
	}

	public String getUsername() {
		return username==null?"":username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getUserlevel() {
		return userlevel;
	}

	public void setUserlevel(int userlevel) {
		this.userlevel = userlevel;
	}

	public String getSurname() {
		return surname==null?"":surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getExpirationdate() {
		return expirationdate==null?"":expirationdate;
	}

	public void setExpirationdate(String expirationdate) {
		this.expirationdate = expirationdate;
	}

	public String getCompanyname() {
		return companyname == null ? "" : companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getAddress() {
		return address == null ? "" : address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCompanyphone() {
		return companyphone == null ? "" : companyphone;
	}

	public void setCompanyphone(String companyphone) {
		this.companyphone = companyphone;
	}

	public String getZipcode() {
		return zipcode == null ? "" : zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getLicenseno() {
		return licenseno==null?"":licenseno;
	}

	public void setLicenseno(String licenseno) {
		this.licenseno = licenseno;
	}

	public String getIdno() {
		return idno==null?"":idno;
	}

	public void setIdno(String idno) {
		this.idno = idno;
	}

	public String getGender() {
		return gender==null?"":gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getEmail() {
		return email==null?"":email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserphone() {
		return userphone==null?"":userphone;
	}

	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public String getPlateprenumber() {
		return plateprenumber==null?"":plateprenumber;
	}

	public void setPlateprenumber(String plateprenumber) {
		this.plateprenumber = plateprenumber;
	}

	public int getEffectiveDays() {
		return effectiveDays;
	}

	public void setEffectiveDays(int effectiveDays) {
		this.effectiveDays = effectiveDays;
	}

	/**
	 * Returns the stored reference itself, so changes made through it are seen by this object.
	 */
	public ERPUserRole getUserRole() {
		return userRole;
	}

	public void setUserRole(ERPUserRole userRole) {
		this.userRole = userRole;
	}

	public int getEnable_inventory() {
		return enable_inventory;
	}

	public void setEnable_inventory(int enable_inventory) {
		this.enable_inventory = enable_inventory;
	}

	
}
