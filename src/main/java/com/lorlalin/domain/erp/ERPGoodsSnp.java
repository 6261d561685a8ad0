package com.lorlalin.domain.erp;

/**
 * Goods as booked on one record (商品快照). It carries the goods fields; the screens that need the
 * booked row's own fields (snp_id, count, stock ...) use the subclass in ERPGoodsSnpList of the
 * model package.
 */
public class ERPGoodsSnp extends ERPGoods {
}
