package com.dalrolio.capital.util.logger.log;

import com.dalrolio.capital.util.logger.LogType;

/**
 * Log entry for disabling or enabling a tradable; the tradable id is kept as the message.
 */
public class DisableEnableTradableLog extends Log {

	/**
	 * The tradable id goes to Log unchanged; nothing here but logType tells disable from enable.
	 */
	public DisableEnableTradableLog(Class clazz, LogType logType, String tradableId) {
		super(clazz, logType, tradableId);
	}
}
