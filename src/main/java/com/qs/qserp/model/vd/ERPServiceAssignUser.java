/*
 * Serializable assignment row linking a service id and record id to a user role.
 */
package com.qs.qserp.model.vd;

import java.io.Serializable;

public class ERPServiceAssignUser implements Serializable {

    public int id;
    public int company_id;
    public int record_id;
    public int service_id;
    public int delete;
    public ERPUserRole userRole;

}
