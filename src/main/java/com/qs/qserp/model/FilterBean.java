/*
 * Plain holder for filter fields: category, subcategory, depot, name and position.
 */
package com.qs.qserp.model;

public class FilterBean {
    public int categoryId;
    public int category_sub_id;
    public int depotId;
    public String name;
    public String categoryName;
    public int position;
}
