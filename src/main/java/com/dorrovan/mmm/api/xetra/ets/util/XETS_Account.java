/*
 * Lists the account codes and maps a name to one, returning null for a null, unknown or
 * differently cased name.
 */
package com.dorrovan.mmm.api.xetra.ets.util;

public enum XETS_Account {
	A1,
	M1,
	P1,
	Q1;
	
	public static XETS_Account translate(String account) {
		try {
			return valueOf(account);
		} catch(Exception ex) {}
		
		// Error
		return null;
	}	
}
