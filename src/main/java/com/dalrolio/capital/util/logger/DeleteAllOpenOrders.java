package com.dalrolio.capital.util.logger;

import com.dalrolio.capital.util.logger.log.Log;

/**
 * Log entry for deleting all open orders of an account; the account is kept as the message.
 */
public class DeleteAllOpenOrders extends Log {

	/**
	 * The account goes to Log unchanged as the message text.
	 */
	public DeleteAllOpenOrders(Class clazz, LogType logType, String account) {
		super(clazz, logType, account);
	}
}
