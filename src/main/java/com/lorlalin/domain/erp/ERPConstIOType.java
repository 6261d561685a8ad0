/*
 * Eleven distinct integer codes, 1 through 11, held as interface constants, which are implicitly
 * static and final.
 */
package com.lorlalin.domain.erp;

public interface ERPConstIOType {
  int QITA_RUKU=1;
  int CAIGOU_RUKU=2;
  int PANYING_RUKU=3;
  int TUILIAN_RUKU=4;
  int GUKE_TUIHUO=5;
  int LINGLIAO_CHUKU=6;
  int QITA_CHUKU=7;
  int CAIGOU_TUIHUO=8;
  int PANKUI_CHUKU=9;
  int DIAOBO_RUKU=10;
  int DIAOBO_CHUKU=11;
}
