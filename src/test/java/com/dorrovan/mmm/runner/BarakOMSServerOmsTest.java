package com.dorrovan.mmm.runner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import quickfix.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * BarakOMSServer started through MainRunner from settings/OMS-&lt;name&gt;, one test per OMS: a client
 * order goes out through the OMS to a loopback counterpart, and the counterpart's answers come back
 * to the client as order states (new, partly filled, cancelled).
 */
public class BarakOMSServerOmsTest {

    // TEVA (pegasus id 11) and its stock in the shipped SavedData/marketManager.db4; sivronAccountNumber
    static final int PRODUCT = 11;
    static final String SECURITY_ID = "629014";
    static final String ACCOUNT = "1000";

    private static Map<String, String> ports(int clientPort, String counterpartKey, int counterpartPort) {
        Map<String, String> overrides = new HashMap<String, String>();
        overrides.put("SocketAcceptPort", String.valueOf(clientPort));
        overrides.put(counterpartKey, String.valueOf(counterpartPort));
        return overrides;
    }

    /**
     * New order, then cancel of the same order, through the client; asserts the three order
     * states come back.
     */
    private static void roundTrip(MainRunnerProcess runner, int clientPort) throws Exception {
        roundTrip(runner, clientPort, PRODUCT, SECURITY_ID);
    }

    private static void roundTrip(MainRunnerProcess runner, int clientPort, int product, String securityID) throws Exception {
        try (OmsCounterparts.OrderClient client = new OmsCounterparts.OrderClient(clientPort)) {
            assertTrue(runner.logTail(), client.awaitLogon(120));
            client.newOrder("C1", product, securityID, ACCOUNT, 10, 100);
            Message approved = client.awaitOrdStatus('0', 30);
            assertNotNull("new order state; " + client.seen + runner.logTail(), approved);
            assertNotNull("partly filled state; " + client.seen + runner.logTail(), client.awaitOrdStatus('1', 30));
            client.cancel("C2", "C1", product, securityID, ACCOUNT, approved.getString(37));
            assertNotNull("cancelled state; " + client.seen + runner.logTail(), client.awaitOrdStatus('4', 30));
        }
    }

    @Test(timeout = 240000)
    public void fixOrderReachesAcceptorAndReportsComeBack() throws Exception {
        int clientPort = MainRunnerProcess.freePort();
        int brokerPort = MainRunnerProcess.freePort();
        try (OmsCounterparts.FixBroker broker = new OmsCounterparts.FixBroker(brokerPort);
             MainRunnerProcess runner = new MainRunnerProcess("OMS-fixTEST", ports(clientPort, "SocketConnectPort", brokerPort))) {
            roundTrip(runner, clientPort);
            Message order = broker.await("D", 1);
            assertNotNull(order);
            assertTrue(order.getString(55).equals(SECURITY_ID));
        }
    }

    @Test(timeout = 240000)
    public void euronextOrderReachesExchangeAndReportsComeBack() throws Exception {
        int clientPort = MainRunnerProcess.freePort();
        try (OmsCounterparts.EuronextExchange exchange = new OmsCounterparts.EuronextExchange();
             MainRunnerProcess runner = new MainRunnerProcess("OMS-Euronext", ports(clientPort, "OMSPort", exchange.port()))) {
            roundTrip(runner, clientPort);
            assertTrue(exchange.received.contains("D"));
            assertTrue(exchange.received.contains("F"));
        }
    }

    /**
     * JPM trades futures only, and the SimLight feed loads no futures markets, so this goes as far as
     * the counterpart's answers to the session: its logon answer brings the server up (the client
     * can log on) and its heartbeat is answered.
     */
    @Test(timeout = 240000)
    public void jpmLogsOnAndAnswersServer() throws Exception {
        int clientPort = MainRunnerProcess.freePort();
        try (OmsCounterparts.JpmServer server = new OmsCounterparts.JpmServer();
             MainRunnerProcess runner = new MainRunnerProcess("OMS-JPM", ports(clientPort, "serverPort", server.port()));
             OmsCounterparts.OrderClient client = new OmsCounterparts.OrderClient(clientPort)) {
            assertTrue(runner.logTail(), client.awaitLogon(120));
            Map<String, String> logon = server.received.poll(10, TimeUnit.SECONDS);
            assertEquals("A", logon.get("35"));
            Map<String, String> heartbeat = server.received.poll(10, TimeUnit.SECONDS);
            assertNotNull(runner.logTail(), heartbeat);
            assertEquals("0", heartbeat.get("35"));
        }
    }

    @Test(timeout = 240000)
    public void krxOrderReachesExchangeAndReportsComeBack() throws Exception {
        int clientPort = MainRunnerProcess.freePort();
        try (OmsCounterparts.KrxExchange exchange = new OmsCounterparts.KrxExchange();
             MainRunnerProcess runner = new MainRunnerProcess("OMS-KRX", ports(clientPort, "omsPort", exchange.port()))) {
            // settings/OMS-KRX ships a KRX stock (12-character issue code) under K2I, see KrxMarketDbWriter
            roundTrip(runner, clientPort, 600, "KR7005930003");
            assertTrue(exchange.received.contains("G001"));
        }
    }

    /**
     * The OnixS session is a stand-in that connects to nothing: the server comes up through it and
     * takes an order without an exception.
     */
    @Test(timeout = 240000)
    public void onixRunsThroughItsStandIn() throws Exception {
        int clientPort = MainRunnerProcess.freePort();
        try (MainRunnerProcess runner = new MainRunnerProcess("OMS-onix",
                Collections.singletonMap("SocketAcceptPort", String.valueOf(clientPort)))) {
            try (OmsCounterparts.OrderClient client = new OmsCounterparts.OrderClient(clientPort)) {
                assertTrue(runner.logTail(), client.awaitLogon(120));
                client.newOrder("C1", PRODUCT, SECURITY_ID, ACCOUNT, 10, 100);
                long end = System.currentTimeMillis() + 30000;
                while (!runner.logTail().contains("35=D") && System.currentTimeMillis() < end) {
                    Thread.sleep(500);
                }
            }
            String log = runner.logTail();
            // the NewOrderSingle went out through the stand-in session (verbose outbound log)
            assertTrue(log, log.contains("35=D"));
            assertTrue(log, runner.isAlive());
            assertFalse(log, log.contains("at com.dorrovan.mmm.api.fixonix"));
        }
    }

    /**
     * Proxy start path: the client-server connection status window loads its icons (headless when
     * no display is set) and the OMS dials the server of ClientServer.properties.
     */
    @Test(timeout = 240000)
    public void proxyDialsItsServer() throws Exception {
        try (MainRunnerProcess.ExchangeStandIn server = new MainRunnerProcess.ExchangeStandIn();
             MainRunnerProcess runner = new MainRunnerProcess("OMS-Proxy",
                     Collections.singletonMap("serverPort", String.valueOf(server.port())))) {
            assertTrue(runner.logTail(), server.dialed(120));
        }
    }
}
