package com.qs.qserp.model.vd;

/**
 * Goods booked on an offer's service. It is the same snapshot as ERPGoodsSnpList.ERPGoodsSnp,
 * under the name the offer screens use.
 */
public class ERPGoodsSnp extends ERPGoodsSnpList.ERPGoodsSnp {
}
