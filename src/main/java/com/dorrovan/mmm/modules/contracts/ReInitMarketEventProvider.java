/*
 * Lets listeners register to hear about market reinitialization.
 */
package com.dorrovan.mmm.modules.contracts;

public interface ReInitMarketEventProvider {
	
	public void addReInitMarketListener(ReInitMarketListener rimListener);
	
}
