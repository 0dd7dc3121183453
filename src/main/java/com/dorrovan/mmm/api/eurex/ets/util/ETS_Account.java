/*
 * translate maps an exact constant name to its account, returning null instead of throwing on null
 * or unknown text.
 */
package com.dorrovan.mmm.api.eurex.ets.util;

public enum ETS_Account {
	A1,
	A2,
	A3,
	A4,
	A5,
	A6,
	A7,
	A8,
	A9,
	G1,
	G2,
	P1,
	P2;
	
	public static ETS_Account translate(String account) {
		try {
			return valueOf(account);
		} catch (Exception ex) {
			return null;
		}
	}
}
