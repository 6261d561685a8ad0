/*
 * Wraps a list of goods snapshot rows. Each row carries the goods fields plus a stock name,
 * snapshot id, count, operator and record id, and a public selection flag. The list is created
 * lazily: getGoods supplies an empty list when none is set, so addGoods and callers can append
 * without checking for null. setGoods can replace the list at any time.
 */
package com.qs.qserp.model.vd;

import java.io.Serializable;
import java.util.ArrayList;

public class ERPGoodsSnpList implements Serializable {

    /**
     * Public, and null until set or first read through getGoods; it can also be null after
     * setGoods(null). Reading through getGoods always gives a list.
     */
    public ArrayList<ERPGoodsSnp> goods;

    /**
     * Row type that extends the domain ERPGoodsSnp and declares its own goods fields and
     * accessors. It is a static nested class, so it can be created without a wrapper instance.
     */
    public static class ERPGoodsSnp extends com.lorlalin.domain.erp.ERPGoodsSnp implements Serializable {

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
        private String stockName;
        private int snp_id;
        /**
         * Unlike ERPGoods, where getCount reads stock, here count and stock are separate fields,
         * each with its own getter and setter.
         */
        private int count;
        private int operator;
        private int record_id;
        /**
         * Public flag with no accessor, read and written directly. It is not transient, so it is
         * serialized with the row.
         */
        public boolean nativeSelect;

        /**
         * Unlike the other String getters in this row, this returns the raw value and can be null.
         */
        public String getStockName() {
            return stockName;
        }

        public void setStockName(String stockName) {
            this.stockName = stockName;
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

        public int getStock() {
            return stock;
        }

        public void setStock(int stock) {
            this.stock = stock;
        }

        public int getSnp_id() {
            return snp_id;
        }

        public void setSnp_id(int snp_id) {
            this.snp_id = snp_id;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getOperator() {
            return operator;
        }

        public void setOperator(int operator) {
            this.operator = operator;
        }

        public int getRecord_id() {
            return record_id;
        }

        public void setRecord_id(int record_id) {
            this.record_id = record_id;
        }
    }

    /**
     * On first access with a null field, creates and stores an empty list. Later calls return that
     * same list, so additions made through it persist.
     */
    public ArrayList<ERPGoodsSnp> getGoods() {
        if(goods == null) {
            goods = new ArrayList<>();
        }
        return goods;
    }

    /**
     * Stores the caller's list by reference, so later changes to it show here; null makes the next
     * getGoods create a fresh empty list.
     */
    public void setGoods(ArrayList<ERPGoodsSnp> goods) {
        this.goods = goods;
    }

    /**
     * Appends through getGoods, so the first call on an empty wrapper creates the list; duplicate
     * and null entries are accepted as given.
     */
    public void addGoods(ERPGoodsSnp goods) {
        getGoods().add(goods);
    }
}
