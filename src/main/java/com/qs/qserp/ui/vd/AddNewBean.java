package com.qs.qserp.ui.vd;

/**
 * Value holder posted over RxBus by the goods-category add screens.
 */
public class AddNewBean {
    public String name;//分类名称
    public int categoryId;//主分类id
    public String categoryName;//次分类名称
    public int category_sub_id;//次分类id
    public int position;//记录位置
    public int depotId;//仓库id

    public AddNewBean() {
    }

}
