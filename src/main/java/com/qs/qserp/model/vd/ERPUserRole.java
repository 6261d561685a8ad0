package com.qs.qserp.model.vd;

/**
 * A technician row of the pickers; nativeSelected is the row's tick on screen.
 */
public class ERPUserRole extends com.lorlalin.domain.erp.ERPUserRole {

    public boolean nativeSelected;
}
