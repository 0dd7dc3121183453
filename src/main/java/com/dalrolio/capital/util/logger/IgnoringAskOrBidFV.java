/*
 * Message-only Log entry; the registry also reuses it for group-close logs.
 */
package com.dalrolio.capital.util.logger;

import com.dalrolio.capital.util.logger.log.Log;

public class IgnoringAskOrBidFV extends Log {
	public IgnoringAskOrBidFV(Class clazz, LogType logType, String message) {
		super(clazz, logType, message);
	}
}
