/*
 * Six distinct role codes: 0, then 100 through 500 in steps of 100.
 */
package com.lorlalin.domain.erp;

public interface ERPRoleid {
	
	int ERP_ROLE_UNDEFINED=0;//登录用户未确定关联erp角色
	int ERP_ROLE_MANAGER=100;
	int ERP_ROLE_JIEDAIYUAN=200;
	int ERP_ROLE_SHOUYINYUAN=300;
	int ERP_ROLE_KUGUAN=400;
	int ERP_ROLE_JISHI=500;
}
