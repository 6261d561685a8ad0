/*
 * Holds service assignments in a lazily created list; addServiceAssign goes through the getter, so
 * appending works even before any list has been set.
 */
package com.qs.qserp.model.vd;

import java.util.ArrayList;

public class ERPServiceAssignList {

    private ArrayList<ERPServiceAssign> serviceAssigns;

    public ArrayList<ERPServiceAssign> getServiceAssigns() {
        if(serviceAssigns == null) {
            serviceAssigns = new ArrayList<>();
        }
        return serviceAssigns;
    }

    public void setServiceAssigns(ArrayList<ERPServiceAssign> serviceAssigns) {
        this.serviceAssigns = serviceAssigns;
    }

    public void addServiceAssign(ERPServiceAssign serviceAssign) {
        getServiceAssigns().add(serviceAssign);
    }
}
