/*
 * Contract for reading and setting a single boolean mid flag.
 */
package com.dorrovan.mmm.modules.market;

public interface TA100MarketProviderIfc {
	public boolean isMid();
	public void setMid(boolean isMid);
}
