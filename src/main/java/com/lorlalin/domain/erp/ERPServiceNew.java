/*
 * Extends ERPService with a category object and a sub-category object. Both are plain references,
 * with no check that the sub-category belongs to the category.
 */
package com.lorlalin.domain.erp;

public class ERPServiceNew extends ERPService{

	private ERPServiceCategory category;
	private ERPServiceCategorySub categorySub;
	public ERPServiceCategory getCategory() {
		return category;
	}
	public void setCategory(ERPServiceCategory category) {
		this.category = category;
	}
	public ERPServiceCategorySub getCategorySub() {
		return categorySub;
	}
	public void setCategorySub(ERPServiceCategorySub categorySub) {
		this.categorySub = categorySub;
	}
}
