/*
 * Three outcome codes, each pairing an id from 0 to 2 with the readable name returned by getName.
 */
package com.dorrovan.mmm.api.gen.positions.utils;

public enum PositionResultCode {
	GeneralError(0, "GeneralError"),
	Successful(1, "Successful"),
	CouldNotSaveDeal(2, "Could Not Save Deal");

	private final String Name;
	private final int id;

	PositionResultCode(int id, String hebName) {
		this.Name = hebName;
		this.id = id;
	}

	public String getName(){
		return Name;
	}
	
	public int getId(){
		return id;
	}
}
