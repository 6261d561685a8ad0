/*
 * Carries a record id, an enable_inventory value and the record's services. getServices creates
 * the services list empty when it is unset or null, and addService relies on this. Reading through
 * the getter therefore gives an empty list rather than null.
 */
package com.qs.qserp.model.vd;

import java.util.ArrayList;

public class ERPServiceList {

    private int record_id;
    private int enable_inventory;
    private ArrayList<ERPService> services;

    public int getRecord_id() {
        return record_id;
    }

    public void setRecord_id(int record_id) {
        this.record_id = record_id;
    }

    public int getEnable_inventory() {
        return enable_inventory;
    }

    public void setEnable_inventory(int enable_inventory) {
        this.enable_inventory = enable_inventory;
    }

    public ArrayList<ERPService> getServices() {
        if(services == null) {
            services = new ArrayList<>();
        }
        return services;
    }

    public void setServices(ArrayList<ERPService> services) {
        this.services = services;
    }

    public void addService(ERPService service) {
        getServices().add(service);
    }
}
