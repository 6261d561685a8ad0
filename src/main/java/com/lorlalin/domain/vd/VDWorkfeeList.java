/*
 * Wraps a list of VDWorkfee items and creates an empty ArrayList on first access, so adding never
 * meets a null list.
 */
package com.lorlalin.domain.vd;

import java.util.ArrayList;

public class VDWorkfeeList {

	private ArrayList<VDWorkfee> workfees;
	
	public void setWorkfees(ArrayList<VDWorkfee> workfees) {
		this.workfees = workfees;
	}
	
	public ArrayList<VDWorkfee> getWorkfees() {
		if(workfees == null)
			workfees = new ArrayList<VDWorkfee>();
		return workfees;
	}
	
	public void addWorkfee(VDWorkfee service)
	{
		getWorkfees().add(service);
	}
}
