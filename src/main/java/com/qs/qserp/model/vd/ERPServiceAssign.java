/*
 * Pairs one domain service with the users assigned to it. The user list is created empty on the
 * first getAssignUsers call, so addAssignUser can append right away. setAssignUsers stores the
 * caller's list as is, and null brings back lazy creation.
 */
package com.qs.qserp.model.vd;

import java.util.ArrayList;

public class ERPServiceAssign {

    private com.lorlalin.domain.erp.ERPService service;
    private ArrayList<ERPServiceAssignUser> assignUsers;

    public com.lorlalin.domain.erp.ERPService getService() {
        return service;
    }

    public void setService(com.lorlalin.domain.erp.ERPService service) {
        this.service = service;
    }

    public ArrayList<ERPServiceAssignUser> getAssignUsers() {
        if(assignUsers == null) {
            assignUsers = new ArrayList<>();
        }
        return assignUsers;
    }

    public void setAssignUsers(ArrayList<ERPServiceAssignUser> assignUsers) {
        this.assignUsers = assignUsers;
    }

    public void addAssignUser(ERPServiceAssignUser assignUser) {
        getAssignUsers().add(assignUser);
    }

}
