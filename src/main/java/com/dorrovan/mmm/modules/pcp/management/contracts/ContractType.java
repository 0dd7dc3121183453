/*
 * Direction of a contract side, mapped onto the library's BuySell.
 */
package com.dorrovan.mmm.modules.pcp.management.contracts;

import com.dalrolio.capital.model.enums.BuySell;

public enum ContractType {
	BUY,
	SELL;
	
	public BuySell toBuySell() {
		if (this == BUY) {
			return BuySell.buy;
		}
		else {
			return BuySell.sell;
		}
	}
}
