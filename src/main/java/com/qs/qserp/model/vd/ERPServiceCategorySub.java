package com.qs.qserp.model.vd;

/**
 * A service sub-category row of the pickers; nativeSelected is the row's tick on screen.
 */
public class ERPServiceCategorySub extends com.lorlalin.domain.erp.ERPServiceCategorySub {

    public boolean nativeSelected;
}
