/*
 * Carries one company's record together with one user account's details and several lookup
 * collections, as a plain mutable bean. Every String getter except getAvatar returns "" in place
 * of null, so callers can concatenate or compare values without null checks, while the setters
 * store exactly what they are given, null included. The collection getters, apart from
 * getVehiclecategorylist, create and store an empty container when the field is null. They return
 * the live field, so adding to a returned list or map changes this object. The instance holds all
 * its own state, and nothing in it is synchronized.
 */
package com.lorlalin.domain;

import com.lorlalin.domain.base.ISEntry;
import com.lorlalin.domain.erp.ERPUserRole;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 企业基础信息
 */
public class ERPInititems {
    /**
     * Numeric fields start at 0 when never set, so 0 cannot be told apart from an unset value
     * here.
     */
    private int companyid;
    /**
     * String fields start as "", but a setter can still replace them with null, which is why each
     * getter repeats the null check.
     */
    private String companyname = "";
    private int companytypecode;
    private String areacode = "";
    private String address = "";
    private String legalperson = "";
    private String companyphone = "";
    private String zipcode = "";
    private String businessscope = "";
    /**
     * Stays 0 unless a parent company id is set; nothing here checks it against companyid.
     */
    private int parentcompanyid;
    private String shortname = "";
    private String idno = "";
    private int userid;
    private String username = "";
    private String surname = "";
    private String gender = "";
    private String email = "";
    private String userphone = "";
    private int usertype;
    private String birtherday = "";
    private String duty = "";
    private int isactivated;
    private String lastloginip = "";
    private String lastlogindate = "";
    private int creator;
    private String domain = "";
    /**
     * Held as a float, so amounts are binary approximations and can drift under repeated
     * arithmetic.
     */
    private float balance;
    private String accountcreatedate = "";
    private String accountupdatedate = "";
    private String licenseno = "";
    /**
     * Starts as an empty map; the getter recreates it if a caller has set it to null.
     */
    private HashMap<String, String> fueltypelist = new HashMap<String, String>();
    /**
     * Like the other ISEntry lists, starts empty and is kept in order of insertion.
     */
    private List<ISEntry> picturetypelist = new ArrayList<ISEntry>();
    //支持车牌类型的列表
    private List<ISEntry> platetypelist = new ArrayList<ISEntry>();
    private List<ISEntry> vehicletypelist = new ArrayList<ISEntry>();
    /**
     * Starts empty, but unlike the other lists its getter does not recreate it after it is set to
     * null.
     */
    private List<ISEntry> vehiclecategorylist = new ArrayList<ISEntry>();
    /**
     * Coordinates default to 0 and are stored as given, with no range check.
     */
    private float gpsx;
    private float gpsy;
    private int userlevel;
    /**
     * These int flags default to 0; no allowed values are enforced by the setters.
     */
    private int sendmail;
    private int block;

    private String bankname = "";
    private String bankaccount = "";
    private String companylogo = "";//企业LOGO的图片地址
    private String identifying_code = "";

    /**
     * Has no initializer and its getter adds no null check, so it reads as null until set.
     */
    private String avatar; //头像
    /**
     * Null until set; callers must check before use.
     */
    private ERPUserRole userRole;
    /**
     * Left null until first read or put, when getGoods_factory_types creates it.
     */
    private HashMap<String, String> goods_factory_types;//进销存商品厂家类别
    private int enable_inventory;//是否使用进销存模块

    public int getCompanyid() {
        return companyid;
    }

    public void setCompanyid(int companyid) {
        this.companyid = companyid;
    }

    /**
     * Null-safe read: a field set to null comes back as "", the same as a value that was never
     * filled in.
     */
    public String getCompanyname() {
        return this.companyname == null ? "" : this.companyname;
    }

    /**
     * Stores the argument as given, null included; the getter hides a stored null.
     */
    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public int getCompanytypecode() {
        return companytypecode;
    }

    public void setCompanytypecode(int companytypecode) {
        this.companytypecode = companytypecode;
    }

    public String getAreacode() {
        return this.areacode == null ? "" : this.areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public String getAddress() {
        return this.address == null ? "" : this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLegalperson() {
        return this.legalperson == null ? "" : this.legalperson;
    }

    public void setLegalperson(String legalperson) {
        this.legalperson = legalperson;
    }

    public String getCompanyphone() {
        return this.companyphone == null ? "" : this.companyphone;
    }

    public void setCompanyphone(String companyphone) {
        this.companyphone = companyphone;
    }

    public String getZipcode() {
        return this.zipcode == null ? "" : this.zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getBusinessscope() {
        return this.businessscope == null ? "" : this.businessscope;
    }

    public void setBusinessscope(String businessscope) {
        this.businessscope = businessscope;
    }

    public int getParentcompanyid() {
        return parentcompanyid;
    }

    public void setParentcompanyid(int parentcompanyid) {
        this.parentcompanyid = parentcompanyid;
    }

    public String getShortname() {
        return this.shortname == null ? "" : this.shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getIdno() {
        return this.idno == null ? "" : this.idno;
    }

    public void setIdno(String idno) {
        this.idno = idno;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return this.username == null ? "" : this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSurname() {
        return this.surname == null ? "" : this.surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getGender() {
        return this.gender == null ? "" : this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return this.email == null ? "" : this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserphone() {
        return this.userphone == null ? "" : this.userphone;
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

    public int getSendmail() {
        return sendmail;
    }

    public void setSendmail(int sendmail) {
        this.sendmail = sendmail;
    }

    public int getBlock() {
        return block;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public String getBirtherday() {
        return this.birtherday == null ? "" : this.birtherday;
    }

    public void setBirtherday(String birtherday) {
        this.birtherday = birtherday;
    }

    public String getDuty() {
        return this.duty == null ? "" : this.duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public int getIsactivated() {
        return isactivated;
    }

    public void setIsactivated(int isactivated) {
        this.isactivated = isactivated;
    }

    public String getLastloginip() {
        return this.lastloginip == null ? "" : this.lastloginip;
    }

    public void setLastloginip(String lastloginip) {
        this.lastloginip = lastloginip;
    }

    public String getLastlogindate() {
        return this.lastlogindate == null ? "" : this.lastlogindate;
    }

    public void setLastlogindate(String lastlogindate) {
        this.lastlogindate = lastlogindate;
    }

    public int getCreator() {
        return creator;
    }

    public void setCreator(int creator) {
        this.creator = creator;
    }

    public int getUserlevel() {
        return userlevel;
    }

    public void setUserlevel(int userlevel) {
        this.userlevel = userlevel;
    }

    public String getDomain() {
        return this.domain == null ? "" : this.domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public String getAccountcreatedate() {
        return this.accountcreatedate == null ? "" : this.accountcreatedate;
    }

    public void setAccountcreatedate(String accountcreatedate) {
        this.accountcreatedate = accountcreatedate;
    }

    public String getAccountupdatedate() {
        return this.accountupdatedate == null ? "" : this.accountupdatedate;
    }

    public void setAccountupdatedate(String accountupdatedate) {
        this.accountupdatedate = accountupdatedate;
    }

    public String getLicenseno() {
        return this.licenseno == null ? "" : this.licenseno;
    }

    public void setLicenseno(String licenseno) {
        this.licenseno = licenseno;
    }

    public HashMap<String, String> getFueltypelist() {
        // Lazy replacement keeps callers from ever receiving null, and the new map is stored so
        // later reads see the same instance.
        if (fueltypelist == null) {
            fueltypelist = new HashMap<String, String>();
        }
        return fueltypelist;
    }

    /**
     * Keeps the caller's map reference, so later changes made through either reference are shared.
     */
    public void setFueltypelist(HashMap<String, String> fueltypelist) {
        this.fueltypelist = fueltypelist;
    }

    public List<ISEntry> getPicturetypelist() {
        // Same lazy rule as the fuel map: a null list is replaced once and then returned live.
        if (picturetypelist == null) picturetypelist = new ArrayList<ISEntry>();
        return picturetypelist;
    }

    public void setPicturetypelist(List<ISEntry> picturetypelist) {
        this.picturetypelist = picturetypelist;
    }

    public List<ISEntry> getPlatetypelist() {
        if (platetypelist == null) platetypelist = new ArrayList<ISEntry>();
        return platetypelist;
    }

    public void setPlatetypelist(List<ISEntry> platetypelist) {
        this.platetypelist = platetypelist;
    }

    public List<ISEntry> getVehicletypelist() {
        if (vehicletypelist == null) vehicletypelist = new ArrayList<ISEntry>();
        return vehicletypelist;
    }

    public void setVehicletypelist(List<ISEntry> vehicletypelist) {
        this.vehicletypelist = vehicletypelist;
    }

    public float getGpsx() {
        return gpsx;
    }

    public void setGpsx(float gpsx) {
        this.gpsx = gpsx;
    }

    public float getGpsy() {
        return gpsy;
    }

    public void setGpsy(float gpsy) {
        this.gpsy = gpsy;
    }

    public String getBankname() {
        return bankname == null ? "" : bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getBankaccount() {
        return bankaccount == null ? "" : bankaccount;
    }

    public void setBankaccount(String bankaccount) {
        this.bankaccount = bankaccount;
    }

    public String getCompanylogo() {
        return companylogo == null ? "" : companylogo;
    }

    public void setCompanylogo(String companylogo) {
        this.companylogo = companylogo;
    }

    public String getIdentifying_code() {
        return identifying_code == null ? "" : identifying_code;
    }

    public void setIdentifying_code(String identifying_code) {
        this.identifying_code = identifying_code;
    }

    public List<ISEntry> getVehiclecategorylist() {
        // Returns the field as stored, so after a null has been passed to the setter this yields
        // null.
        return vehiclecategorylist;
    }

    /**
     * Stores the given list reference without copying it.
     */
    public void setVehiclecategoryList(List<ISEntry> vehiclecategorylist) {
        this.vehiclecategorylist = vehiclecategorylist;
    }

    public String getAvatar() {
        // May return null, unlike the other String getters.
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public ERPUserRole getUserRole() {
        return userRole;
    }

    public void setUserRole(ERPUserRole userRole) {
        this.userRole = userRole;
    }

    public HashMap<String, String> getGoods_factory_types() {
        // Uses the diamond form; behaves the same as the explicit HashMap construction in
        // getFueltypelist.
        if (goods_factory_types == null) {
            goods_factory_types = new HashMap<>();
        }
        return goods_factory_types;
    }

    public void setGoods_factory_types(HashMap<String, String> goods_factory_types) {
        this.goods_factory_types = goods_factory_types;
    }

    /**
     * Goes through the getter so a put works even while the field is still null; putting an
     * existing key replaces its earlier value.
     */
    public void putGoods_factory_types(String key, String value) {
        getGoods_factory_types().put(key, value);
    }

    public int getEnable_inventory() {
        // Defaults to 0 when never set.
        return enable_inventory;
    }

    public void setEnable_inventory(int enable_inventory) {
        this.enable_inventory = enable_inventory;
    }

}
