package com.dorrovan.mmm.runner;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import quickfix.SocketAcceptor;

import static org.junit.Assert.assertNotNull;

/**
 * The Client feed (settings/ClientFeed) against a running FeedsServer (settings/FIXFeed, fed by the
 * loopback NLX stand-in): it gets the server's markets over the management FIX session and their
 * prices over the server's FAST TCP streams.
 */
public class ClientFeedTest {

    @Test(timeout = 120000)
    public void clientGetsMarketsAndPricesFromFeedsServer() throws Exception {
        int nlxPort = MainRunnerProcess.freePort();
        SocketAcceptor exchange = FixNLXFeedTest.nlxStandIn(nlxPort, false);
        exchange.start();
        Map<String, String> server = new HashMap<String, String>();
        server.put("SocketConnectPort", String.valueOf(nlxPort));
        server.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
        server.put("snapshotPort", String.valueOf(MainRunnerProcess.freePort()));
        server.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
        Map<String, String> client = new HashMap<String, String>();
        client.put("SocketConnectPort", server.get("SocketAcceptPort"));
        client.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
        client.put("snapshotPort", server.get("snapshotPort"));
        client.put("marketPort", server.get("marketPort"));
        try (FeedRunnerProcess feedsServer = new FeedRunnerProcess("FIXFeed", server).start();
             FeedRunnerProcess clientRunner = new FeedRunnerProcess("ClientFeed", client)) {
            assertNotNull(feedsServer.logTail(), feedsServer.awaitLine("GBL_NLX MAR28 New ask layer 0: 7 @ 102.0", 60));
            clientRunner.start();
            String book = clientRunner.awaitLine("GBL_NLX MAR28 \\w+ bid layer 0: 5 @ 101.5", 45);
            assertNotNull(clientRunner.logTail(), book);
        } finally {
            exchange.stop(true);
        }
    }
}
