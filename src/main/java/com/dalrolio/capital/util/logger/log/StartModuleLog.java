/*
 * Marks a module start, carrying only the base Log data of calling class and type.
 */
package com.dalrolio.capital.util.logger.log;

import com.dalrolio.capital.util.logger.LogType;

public class StartModuleLog extends Log {

	public StartModuleLog(Class clazz, LogType logType) {
		super(clazz, logType);
	}
}
