package com.lorlalin.domain.vd;

import java.io.Serializable;

/**
 * 检测套餐 chosen for a new record (VDRecord carries its combo_id and combo_name). Nothing in the
 * app reads or fills one.
 */
public class VDInspectCombo implements Serializable {
	private static final long serialVersionUID = -6412208835520962390L;
}
