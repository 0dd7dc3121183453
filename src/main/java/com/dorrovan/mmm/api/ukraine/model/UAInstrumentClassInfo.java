package com.dorrovan.mmm.api.ukraine.model;

public class UAInstrumentClassInfo {

	/**
	 * Always returns null for any input, so instrumentClass stays null.
	 */
	public static UAInstrumentClassInfo parseClassInfo(String value) {
		//TODO: parse class info
		return null;
	}
}
