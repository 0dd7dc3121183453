/*
 * Implemented by the trade-type tables that getTradeType returns; callers read the single boolean
 * isUseTrade.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util;

public interface IDTradeType
{
	public boolean isUseTrade();
}
