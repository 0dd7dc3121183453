/*
 * Pairs a security id with a period type string, which the parser reads as an integer index when
 * it is not empty.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.fixdata;

public class SivronSecFixData {

	public String securityId;
	public String periodType;

	public SivronSecFixData(String securityId, String periodType) {
		this.securityId = securityId;
		this.periodType = periodType;
	}

}
