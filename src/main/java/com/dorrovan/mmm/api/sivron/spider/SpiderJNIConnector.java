/*
 * Loads a 32-bit or a 64-bit JNI library when the class is first used, chosen by the
 * sun.arch.data.model property. The connect method hands the user and password to the native
 * barakConnectJNI. The private market_callback method queues every market string that does not
 * start with "Test" on the K300 live feed. The private trace_callback method logs trace strings at
 * error level.
 */
package com.dorrovan.mmm.api.sivron.spider;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.live.K300LiveMulticastFeed;

import org.apache.log4j.Logger;

public class SpiderJNIConnector {
    static int message_num = 0;
    public static final Logger log = Logger.getLogger(SpiderJNIConnector.class);
    static {
        final String prop = System.getProperty("sun.arch.data.model");
        // Any value other than "32" selects the 64-bit library. If the property is absent, prop is
        // null and this call throws, which fails class initialisation.
        if (prop.equals("32")) {
            System.loadLibrary("BarakConnectJNI");
            log.info("Loading Sivron Spider multicast DLL Java " + prop + "bits");
        } else {
            System.loadLibrary("BarakConnectJNI64");
            log.info("Loading Sivron Spider multicast DLL Java64 " + prop + "bits");
        }
    }

    private native void barakConnectJNI(String user, String passwd);

    private void market_callback(final String str_msg) {
        if (!str_msg.startsWith("Test")) {
            K300LiveMulticastFeed.addToPendingMessages(str_msg);
        }
    }

    private void trace_callback(final String str_msg) {
        log.error("K300 multicast Trace Message: " +str_msg);
    }

    public void connect(String user, String pass) {
        barakConnectJNI(user, pass);
    }
}
