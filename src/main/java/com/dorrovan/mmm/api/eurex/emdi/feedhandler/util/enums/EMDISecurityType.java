/*
 * Maps the integer security-type codes 0, 1 and 2 to constants through translate; the code itself
 * stays private.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.enums;

import java.util.HashMap;
import java.util.Map;

public enum EMDISecurityType {
	OPT(0),
	FUT(1),
	MLEG(2);
	
	private static final Map<Integer, EMDISecurityType> mappings = new HashMap<Integer, EMDISecurityType>();

	static {
		for (EMDISecurityType value : values())
			mappings.put(value.code, value);
	}

	private final int code;

	/**
	 * Returns null for any code other than 0, 1 or 2.
	 */
	public static EMDISecurityType translate(int type) {
		try {
			return mappings.get(type);
		} catch (Exception ex) {
			return null;
		}
	}

	EMDISecurityType(final int code) {
		this.code = code;
	}
}
