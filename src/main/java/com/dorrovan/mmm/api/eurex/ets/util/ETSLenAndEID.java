/*
 * Holds one element's prefix length, body length and id, as filled by readLenAndEID.
 */
package com.dorrovan.mmm.api.eurex.ets.util;

public class ETSLenAndEID
{
	public int headerLen;
	public int contentLen;
	public int eid;
}
