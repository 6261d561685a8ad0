/*
 * Wraps a list of VDInspectCombo values that is created empty on first read, so getInspectCombos
 * never returns null, even after setInspectCombos(null).
 */
package com.lorlalin.domain.vd;

import java.util.ArrayList;

public class VDInspectComboList {
	private ArrayList<VDInspectCombo> inspectCombos;

	public ArrayList<VDInspectCombo> getInspectCombos() {
		if (inspectCombos == null) {
			inspectCombos = new ArrayList<VDInspectCombo>();
		}
		return inspectCombos;
	}

	public void setInspectCombos(ArrayList<VDInspectCombo> inspectCombos) {
		this.inspectCombos = inspectCombos;
	}
}
