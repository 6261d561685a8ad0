/*
 * Holds an item name and its default value as a plain bean whose getters return "" in place of
 * null.
 */
package com.lorlalin.domain;

public class Item {
    private String itemname;
    private String defaultvalue;

    public String getItemname() {
        return (itemname == null) ? "" : itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public String getDefaultvalue() {
        return (defaultvalue == null) ? "" : defaultvalue;
    }

    public void setDefaultvalue(String defaultvalue) {
        this.defaultvalue = defaultvalue;
    }

}
