/*
 * Turns a module off when keep-alive requests from a client stop arriving: each request stamps the
 * current time, and a repeating GlobalTimer task compares the age of that stamp against a limit.
 */
package com.dorrovan.mmm.utils.clientserver.server;

import com.dorrovan.mmm.api.clientserver.protocol.feed.CSMessage;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSQueryRequestListener;
import com.dorrovan.mmm.modules.Module;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

class ServerAppGuardian implements CSQueryRequestListener {
    private static final float   keepAliveInterval = GlobalProperties.getInstance().getAppGuardianKeepAliveInterval();
    private static final int     maxKeepAlivesMissed = GlobalProperties.getInstance().getAppGuardianMaxKeepAlivesMissed();

    private boolean  enabled  = true;
    private boolean  isValid  = false;
    private long lastKeepAlive = -1;

    public ServerAppGuardian(final Module module) {
        // turns the module off when keep-alives stop arriving for too long
        final long maxKeepAliveAge = Math.round(maxKeepAlivesMissed * keepAliveInterval * 1000);
        final long keepAliveCheckInterval = Math.round(keepAliveInterval*1000);

        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            public void onTimer() {
                // Nothing is checked before the first keep-alive, and after a fault isValid stays
                // false until the next one arrives, so module.off runs at most once per outage.
                if (isValid) {
                    long now = System.currentTimeMillis();
                    if (now-lastKeepAlive > maxKeepAliveAge) {
                        isValid = false;
                        if (enabled && module.isEnabled()) {
                            module.off("Guardian Keep alive fault");
                        }
                    }
                }
            }
        }, keepAliveCheckInterval, keepAliveCheckInterval);
    }

    @Override
	public boolean requestReceived(CSMessage msg) {
        lastKeepAlive = System.currentTimeMillis();
        isValid = true;
        return false;
    }
}
