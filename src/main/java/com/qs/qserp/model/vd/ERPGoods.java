/*
 * Serializable goods record with identity, pricing, sourcing, stock and status fields. Every
 * String getter returns "" in place of null, and equals relies on this when it compares names. Two
 * records match by id when both have a nonzero id; otherwise they match on type, subtype and name.
 * This lets a record still holding id 0 be recognised as the same good as a saved one. The count
 * accessors read and write the stock field.
 */
package com.qs.qserp.model.vd;

import java.io.Serializable;

public class ERPGoods implements Serializable {

    /**
     * equals treats an id of 0 as unassigned and then falls back to comparing type, subtype and
     * name.
     */
    private int id;
    private int company_id;
    private String name;
    private String nickname;
    private String encode;
    private int type;
    private float price;
    private float price_4s;
    private int factory_type;
    private String origin;
    private String bar_code;
    private String brand;
    private String unit;
    private int early_warning;
    private String suit;
    private String memo;
    private int status;
    private int num;
    private int type_sub;
    private int delete;
    private int stock;

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false instead of throwing.
        if(!(o instanceof ERPGoods)) {
            return false;
        }

        ERPGoods o1 = (ERPGoods) o;
        // When both ids are nonzero, for example 3 and 7, the ids
        // alone decide.
        if(this.id != 0 && o1.id != 0) {
            return id == o1.id;
        }

        // Reached when either id is 0. For example, ids 0 and 5 fall through to here, so a new
        // record matches a saved one with the same type 2, subtype 3 and name "Oil", whatever its
        // id.
        return type == o1.type && type_sub == o1.type_sub && getName().equals(o1.getName());
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public String getName() {
        // Mapping null to "" keeps the name comparison in equals from throwing when a name is
        // unset.
        return name==null?"":name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname == null ? "" : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEncode() {
        return encode == null ? "" : encode;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getPrice_4s() {
        return price_4s;
    }

    public void setPrice_4s(float price_4s) {
        this.price_4s = price_4s;
    }

    public int getFactory_type() {
        return factory_type;
    }

    public void setFactory_type(int factory_type) {
        this.factory_type = factory_type;
    }

    public String getOrigin() {
        return origin == null ? "" : origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getBar_code() {
        return bar_code == null ? "" : bar_code;
    }

    public void setBar_code(String bar_code) {
        this.bar_code = bar_code;
    }

    public String getBrand() {
        return brand == null ? "" : brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getUnit() {
        return unit == null ? "" : unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getEarly_warning() {
        return early_warning;
    }

    public void setEarly_warning(int early_warning) {
        this.early_warning = early_warning;
    }

    public String getSuit() {
        return suit == null ? "" : suit;
    }

    public void setSuit(String suit) {
        this.suit = suit;
    }

    public String getMemo() {
        return memo == null ? "" : memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getType_sub() {
        return type_sub;
    }

    public void setType_sub(int type_sub) {
        this.type_sub = type_sub;
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    /**
     * Count has no field of its own; it is backed by stock.
     */
    public int getCount() {
        return stock;
    }

    /**
     * Writes stock, so setCount(5) makes getCount() return 5.
     */
    public void setCount(int count) {
        this.stock = count;
    }
}
