package com.dalrolio.capital.util.logger.log;

import com.dalrolio.capital.util.logger.LogType;

/**
 * Log entry for closing a module; the reason is kept as the message.
 */
public class CloseModuleLog extends Log {

	/**
	 * The reason goes to Log unchanged as the message text.
	 */
	public CloseModuleLog(Class clazz, LogType logType, String reason) {
		super(clazz, logType, reason);
	}
}
