package com.dalrolio.capital.util.logger;

import com.dalrolio.capital.util.logger.log.Log;

/**
 * Log entry carrying a free-text message under the type the caller picks.
 */
public class MessageLog extends Log {

	/**
	 * The message passes to Log unchanged, under the caller's LogType.
	 */
	public MessageLog(Class clazz, LogType logType, String message) {
		super(clazz, logType, message);
	}
}
