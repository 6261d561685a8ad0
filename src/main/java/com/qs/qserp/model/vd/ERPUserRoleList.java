/*
 * Holds a list of ERPUserRole rows. getUserRoles never returns null: it creates and keeps an empty
 * list when none is set, so later adds persist.
 */
package com.qs.qserp.model.vd;

import java.util.ArrayList;

public class ERPUserRoleList {

    private ArrayList<ERPUserRole> userRoles;

    public ArrayList<ERPUserRole> getUserRoles() {
        if(userRoles == null) {
            userRoles = new ArrayList<>();
        }
        return userRoles;
    }

    public void setUserRoles(ArrayList<ERPUserRole> userRoles) {
        this.userRoles = userRoles;
    }
}
