/*
 * Holds one gateway's address and location id.
 */
package com.dorrovan.mmm.api.eurex.ets.feed;

public class ETS_GW {
	public String gatewayAddress = null;
	/**
	 * Defaults to the character 'Q'.
	 */
	public byte gatewayLocId = 'Q';
}
