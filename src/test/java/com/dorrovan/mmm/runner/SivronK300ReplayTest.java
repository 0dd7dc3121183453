package com.dorrovan.mmm.runner;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Sivron K300 replay in pure simulation (settings/SivronK300: K300FeedSource=Manager,
 * SimMode=full, fastData) plays its recording (timestamps around 08:30, the CHIL stock's fixed
 * data and its bid and ask depth messages, on the Xvfb display's recordings window): the stock is
 * built once market time passes 08:30, and the FeedsServer serves its book.
 */
public class SivronK300ReplayTest {

    private static final int CHIL_PRODUCT = 8;
    private static final String CHIL_STOCK_ID = "281014";

    @Test(timeout = 120000)
    public void recordingReachesTheSnapshot() throws Exception {
        int fixPort = MainRunnerProcess.freePort();
        try (DatagramSocket snapshots = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
            snapshots.setSoTimeout(30000);
            Map<String, String> keys = new HashMap<String, String>();
            keys.put("SocketAcceptPort", String.valueOf(fixPort));
            keys.put("snapshotPort", String.valueOf(snapshots.getLocalPort()));
            keys.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
            try (FeedRunnerProcess replay = new FeedRunnerProcess("SivronK300", keys).startOnDisplay();
                 FeedsServerClient client = new FeedsServerClient(fixPort)) {
                assertTrue(replay.logTail(), client.awaitLogon(60));
                client.request(CHIL_PRODUCT, snapshots, "settings/SivronK300/BarakFastTemplates.xml");
                assertEquals(replay.logTail(), CHIL_STOCK_ID, client.securityId);
                assertTrue(client.book, client.book != null && client.book.contains("0 1234.5 100;")
                        && client.book.contains("1 1236 150;"));
            }
        }
    }
}
