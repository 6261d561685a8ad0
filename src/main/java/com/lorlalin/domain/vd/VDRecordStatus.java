/*
 * Declares four int status codes, 100, 200, 300 and 1000, as constants on an interface.
 */
package com.lorlalin.domain.vd;

public interface VDRecordStatus {
	public final static int AddedAndInspecting = 100;
	public final static int InspectedAndInService = 200;
	public final static int ServicedAndBill = 300;
	public final static int AllWorkHaveDone = 1000;
}
