/*
 * getGoods never returns null. When no list is set, or null was set, it creates and keeps an empty
 * one, so callers can add to it.
 */
package com.qs.qserp.model.vd;

import java.util.ArrayList;

/**
 * One page of goods from get_goods.
 */
public class ERPGoodsList {

    private ArrayList<ERPGoods> goods;

    public ArrayList<ERPGoods> getGoods() {
        if(goods == null) {
            goods = new ArrayList<>();
        }
        return goods;
    }

    public void setGoods(ArrayList<ERPGoods> goods) {
        this.goods = goods;
    }
}
