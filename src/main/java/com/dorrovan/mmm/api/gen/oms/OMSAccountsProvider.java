/*
 * Looks up an OMSAccount by account name.
 */
package com.dorrovan.mmm.api.gen.oms;

public interface OMSAccountsProvider {

	public OMSAccount getAccount(String accountName);
}
