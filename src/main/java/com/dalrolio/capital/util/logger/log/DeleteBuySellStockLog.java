package com.dalrolio.capital.util.logger.log;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.logger.LogType;

/**
 * Log entry for deleting a stock order: the order's fields plus the account it belongs to.
 */
public class DeleteBuySellStockLog extends BuySellStockLog {
	private String account;

	public DeleteBuySellStockLog(Class clazz, LogType logType, BuySell buySell, int amount, float price, String tradableId, String account) {
		super(clazz, logType, buySell, amount, price, tradableId);
		this.account = account;
	}

	@Override
	public String toString() {
		// The account is appended after the order fields from BuySellStockLog, so it always comes
		// last in the text.
		return super.toString() + " account : " + account;
	}
}
