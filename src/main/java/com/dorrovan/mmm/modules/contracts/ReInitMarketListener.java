/*
 * Callback invoked after a market reinitialization has been performed.
 */
package com.dorrovan.mmm.modules.contracts;

public interface ReInitMarketListener{
	
	public void marketReInitPerformed();
	
}
