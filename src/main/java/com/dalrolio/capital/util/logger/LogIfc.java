/*
 * Type and id by which the registry groups and orders log entries.
 */
package com.dalrolio.capital.util.logger;

public interface LogIfc {
    LogType getLogType();
    int getId();
}
