/*
 * Lists OMS error and gateway states with numeric codes. getByCode finds a state through a map
 * that is filled once when the enum loads, and returns null for an unknown code.
 */
package com.dorrovan.mmm.api.external.oms.server.util;

import java.util.HashMap;
import java.util.Map;

public enum BarakOMSErrorCode {

	GeneralError(12),
	Shutdown(13),
	GatewayOpen(20),
	GatewayClosed(21),
	FigureAlert(22);

	public final int code;

	private BarakOMSErrorCode(int code) {
		this.code = code;
	}
	
	private static Map<Integer,BarakOMSErrorCode> byCode = new HashMap<Integer,BarakOMSErrorCode>();

	static {
		for (BarakOMSErrorCode state : values()) {
			byCode.put(state.code, state);
		}
	}

	public static BarakOMSErrorCode getByCode(int code) {
		return byCode.get(code);
	}
}
