/*
 * Shared constants for JPM FIX messages: the SOH and '=' separator characters, the timestamp
 * pattern, and the ClOrdID and checksum templates, with the checksum also as bytes.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.util;

public class JPMConstants {
	
	public static final char soh = (char) 1;
    public static final char eq = (char) 61;

    public static final String timestampTemplate = "yyyyMMdd-HH:mm:ss.SSS";
    public static final String clOrdIDTemplate = "N110001298562127962";
    
    public static final String checkSumTemplate = "000";
    public static final byte[] checkSumTemplateBA = checkSumTemplate.getBytes();
}
