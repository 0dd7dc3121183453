package com.dalrolio.capital.util.logger;

import com.dalrolio.capital.util.logger.log.Log;

/**
 * Log entry for deleting all open orders of one tradable; the tradable id is kept as the message.
 */
public class DeleteAllOpenOrdersForTradable extends Log {

	/**
	 * The tradable id goes to Log as the message, with no prefix.
	 */
	public DeleteAllOpenOrdersForTradable(Class clazz, LogType logType, String tradableId) {
		super(clazz, logType, tradableId);
	}
}
