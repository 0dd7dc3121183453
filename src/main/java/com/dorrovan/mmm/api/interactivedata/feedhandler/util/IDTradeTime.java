/*
 * Implemented by the trade-time tables that getTradeTime returns; callers read the single boolean
 * isUseTrade.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util;

public interface IDTradeTime
{
	public boolean isUseTrade();
}
