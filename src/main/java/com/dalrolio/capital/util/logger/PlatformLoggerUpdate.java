/*
 * LogRegistry.addLog invokes this with each new entry after storing it.
 */
package com.dalrolio.capital.util.logger;

public interface PlatformLoggerUpdate {
    public void update(LogIfc log);
}
