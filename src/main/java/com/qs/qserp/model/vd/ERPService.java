package com.qs.qserp.model.vd;

import java.util.ArrayList;

/**
 * A service on a record's offer: the service (id, name) with its code, unit price, count and the
 * goods booked for it. totalPrice is worked out on screen (price * count plus the goods not
 * deleted).
 */
public class ERPService extends com.lorlalin.domain.erp.ERPService {

    private String encode;
    private float price;
    private int count;
    private int record_id;
    private ArrayList<ERPGoodsSnp> goods;
    public double totalPrice;

    public String getEncode() {
        return encode == null ? "" : encode;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRecord_id() {
        return record_id;
    }

    public void setRecord_id(int record_id) {
        this.record_id = record_id;
    }

    /**
     * Never returns null. A missing list is replaced by a new empty one, which is stored in the
     * field.
     */
    public ArrayList<ERPGoodsSnp> getGoods() {
        if(goods == null) {
            goods = new ArrayList<>();
        }
        return goods;
    }

    public void setGoods(ArrayList<ERPGoodsSnp> goods) {
        this.goods = goods;
    }

    public void addGoods(ERPGoodsSnp goods) {
        getGoods().add(goods);
    }
}
