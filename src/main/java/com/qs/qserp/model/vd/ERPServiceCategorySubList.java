/*
 * Wraps service subcategories in a list created empty on the first getServiceCategorySubs call.
 * addServiceCategorySub appends through that getter. setServiceCategorySubs replaces the list by
 * reference, and null falls back to a fresh list on the next access.
 */
package com.qs.qserp.model.vd;

import java.util.ArrayList;

public class ERPServiceCategorySubList {

    private ArrayList<ERPServiceCategorySub> serviceCategorySubs;

    public ArrayList<ERPServiceCategorySub> getServiceCategorySubs() {
        if(serviceCategorySubs == null) {
            serviceCategorySubs = new ArrayList<>();
        }
        return serviceCategorySubs;
    }

    public void setServiceCategorySubs(ArrayList<ERPServiceCategorySub> serviceCategorySubs) {
        this.serviceCategorySubs = serviceCategorySubs;
    }

    public void addServiceCategorySub(ERPServiceCategorySub serviceCategory) {
        getServiceCategorySubs().add(serviceCategory);
    }

}
