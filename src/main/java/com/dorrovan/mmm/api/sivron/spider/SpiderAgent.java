/*
 * Starts a background thread that connects to the K300 multicast through SpiderJNIConnector, using
 * a user and password from GlobalProperties. The thread then stays alive by sleeping one second at
 * a time until stopListening clears the flag. Because connect runs on that thread,
 * connectAndListen returns at once. Any throwable there is logged and ends the thread. The main
 * method configures log4j from a local file and runs a ten-second connect-and-stop check.
 */
package com.dorrovan.mmm.api.sivron.spider;

import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalProperties;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class SpiderAgent {
    public static final Logger log = Logger.getLogger(SpiderAgent.class);
    /**
     * Set by connectAndListen and cleared by stopListening. The listener loop sees the change
     * within about one second.
     */
    private boolean shouldListen;
    private SpiderJNIConnector spiderJNIConnector;

    public void connectAndListen() {
        final String userStr = GlobalProperties.getInstance().getK300User();
        final String passwordStr = GlobalProperties.getInstance().getK300Password();
        log.info("Connecting to K300 multicast with User: " + userStr);
        spiderJNIConnector = new SpiderJNIConnector();
        shouldListen = true;
        final Thread thread = new Thread("SpiderListener") {
            @Override
            public void run() {
                try {
                    spiderJNIConnector.connect(userStr, passwordStr);
                    // Clearing the flag ends only this loop and the thread; no native disconnect
                    // call is made here.
                    while (shouldListen) {
                        Stuff.zzz(1000);
                    }
                    log.info("Stopped listening to K300 multicast");
                } catch (final Throwable e) {
                    log.error("Exception in K300 Spider listener: " + e);
                }
            }
        };
        thread.start();
    }

    public void stopListening() {
        shouldListen = false;
    }

    public static void main(String[] args) {
        DOMConfigurator.configure("./log4j.xml");

        testBarakDLL();
    }

    private static void testBarakDLL() {
        final SpiderAgent agent = new SpiderAgent();
        agent.connectAndListen();
        Stuff.zzz(10000);
        agent.stopListening();
    }
}
