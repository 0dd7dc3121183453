package com.dalrolio.capital.util.logger.log;

import com.dalrolio.capital.util.logger.LogType;

/**
 * Log entry for an order rhythm guard counter exception; the seconds are kept as the message.
 */
public class OrderRhythmGuardCounterExceptionLog extends Log {

	public OrderRhythmGuardCounterExceptionLog(Class clazz, LogType logType, Integer seconds) {
		// A null seconds prints as "seconds : null" through string concatenation.
		super(clazz, logType, "seconds : " + seconds);
	}
}
