package com.dorrovan.mmm.runner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import quickfix.Message;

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

    /**
     * Overrides the client accept port plus the one key that points the OMS at its loopback
     * counterpart; that key's name differs per OMS.
     */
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

    /**
     * States are awaited in order: new '0', partly filled '1', then cancelled '4'. The cancel
     * needs the OrderID (tag 37) of the new-order state, so that state must arrive first.
     */
    private static void roundTrip(MainRunnerProcess runner, int clientPort, int product, String securityID) throws Exception {
        try (OmsCounterparts.OrderClient client = new OmsCounterparts.OrderClient(clientPort)) {
            // Logon has the longest wait because it covers the runner's start-up; every failure
            // message carries the runner's log tail.
            assertTrue(runner.logTail(), client.awaitLogon(120));
            client.newOrder("C1", product, securityID, ACCOUNT, 10, 100);
            Message approved = client.awaitOrdStatus('0', 30);
            assertNotNull("new order state; " + client.seen + runner.logTail(), approved);
            assertNotNull("partly filled state; " + client.seen + runner.logTail(), client.awaitOrdStatus('1', 30));
            client.cancel("C2", "C1", product, securityID, ACCOUNT, approved.getString(37));
            assertNotNull("cancelled state; " + client.seen + runner.logTail(), client.awaitOrdStatus('4', 30));
        }
    }

    /**
     * 240 s covers the 120 s logon wait plus three 30 s state waits, 210 s in all.
     */
    @Test(timeout = 240000)
    public void fixOrderReachesAcceptorAndReportsComeBack() throws Exception {
        int clientPort = MainRunnerProcess.freePort();
        int brokerPort = MainRunnerProcess.freePort();
        // The counterpart opens before the runner, so it is listening when the OMS connects;
        // try-with-resources closes the runner first.
        try (OmsCounterparts.FixBroker broker = new OmsCounterparts.FixBroker(brokerPort);
             MainRunnerProcess runner = new MainRunnerProcess("OMS-fixTEST", ports(clientPort, "SocketConnectPort", brokerPort))) {
            roundTrip(runner, clientPort);
            Message order = broker.await("D", 1);
            assertNotNull(order);
            // The order the OMS sent on must name, in tag 55, the security the client ordered.
            assertTrue(order.getString(55).equals(SECURITY_ID));
        }
    }

    @Test(timeout = 240000)
    public void fixBusinessRejectWithoutTextRejectsTheOrder() throws Exception {
        int clientPort = MainRunnerProcess.freePort();
        int brokerPort = MainRunnerProcess.freePort();
        try (OmsCounterparts.FixBroker broker = new OmsCounterparts.FixBroker(brokerPort);
             MainRunnerProcess runner = new MainRunnerProcess("OMS-fixTEST", ports(clientPort, "SocketConnectPort", brokerPort));
             OmsCounterparts.OrderClient client = new OmsCounterparts.OrderClient(clientPort)) {
            // Set before logon and the order, so the broker answers that order with a business
            // reject, which must reach the client as state '8'.
            broker.businessReject = true;
            assertTrue(runner.logTail(), client.awaitLogon(120));
            client.newOrder("C1", PRODUCT, SECURITY_ID, ACCOUNT, 10, 100);
            assertNotNull("rejected state; " + client.seen + runner.logTail(), client.awaitOrdStatus('8', 30));
        }
    }

    @Test(timeout = 240000)
    public void euronextOrderReachesExchangeAndReportsComeBack() throws Exception {
        int clientPort = MainRunnerProcess.freePort();
        try (OmsCounterparts.EuronextExchange exchange = new OmsCounterparts.EuronextExchange();
             MainRunnerProcess runner = new MainRunnerProcess("OMS-Euronext", ports(clientPort, "OMSPort", exchange.port()))) {
            roundTrip(runner, clientPort);
            // D and F are the FIX types of a new order and a cancel request; the exchange must
            // have received both.
            assertTrue(exchange.received.contains("D"));
            assertTrue(exchange.received.contains("F"));
        }
    }

    /**
     * JPM sends orders for futures only: settings/OMS-JPM takes its market from the CME FAST feed,
     * where a security definition on loopback multicast makes the EURUSD future (security id 777,
     * product 1001) that the client order names.
     */
    @Test(timeout = 240000)
    public void jpmFutureOrderReachesCounterpartAndReportsComeBack() throws Exception {
        int clientPort = MainRunnerProcess.freePort();
        try (OmsCounterparts.JpmServer server = new OmsCounterparts.JpmServer();
             MainRunnerProcess runner = new MainRunnerProcess("OMS-JPM", ports(clientPort, "serverPort", server.port()));
             LoopbackMulticast exchange = new LoopbackMulticast("settings/OMS-JPM/CmeMdpFastTemplate.xml")) {
            // Forty days ahead keeps the future unexpired whenever the test runs; the first six
            // characters give the yyyyMM maturity.
            String expiry = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(40)));
            org.openfast.Message definition = exchange.message("MDSecurityDefinition", "MsgSeqNum=1", "SendingTime=20260101000000000",
                    "TotNumReports=1", "ApplID=60", "SecurityGroup=6E", "Symbol=6EH7", "SecurityDesc=6EH7", "SecurityID=777",
                    "CFICode=FFCXSX", "MaturityMonthYear=" + expiry.substring(0, 6), "DisplayFactor=0.0001");
            LoopbackMulticast.addGroup(definition, "Events", "EventType=7", "EventDate=" + expiry);
            LoopbackMulticast.addGroup(definition, "MDFeedTypes", "MDFeedType=GBX", "MarketDepth=10");
            byte[] packet = LoopbackMulticast.cmePacket(1, exchange.encode(definition));
            // The definition is resent every 300 ms until interrupted, so the OMS finds the future
            // whenever it joins the group.
            Thread sender = new Thread(() -> {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        exchange.send("239.255.23.1", 32001, packet);
                        Thread.sleep(300);
                    }
                } catch (Exception stopped) {
                    // interrupted or closed
                }
            });
            // Daemon, so a sender left running cannot keep the JVM alive.
            sender.setDaemon(true);
            sender.start();
            try {
                roundTrip(runner, clientPort, 1001, "777");
            } finally {
                // Interrupted in finally, so a failed round trip does not leave it sending.
                sender.interrupt();
            }
            List<String> types = new ArrayList<String>();
            // Tag 35 is the FIX message type; tag 200 is MaturityMonthYear.
            for (Map<String, String> message : server.received) {
                types.add(message.get("35"));
                if ("D".equals(message.get("35"))) {
                    // the order names the future's maturity, as its expiry on the feed gives it
                    assertTrue(message.toString(), expiry.substring(0, 6).equals(message.get("200")));
                }
            }
            assertTrue(types.toString(), types.contains("D") && types.contains("F"));
        }
    }

    /** A longer SenderSubID takes the JPM logon body to three digits of BodyLength. */
    @Test(timeout = 240000)
    public void jpmLogonWithLongerSubIdReachesCounterpart() throws Exception {
        try (OmsCounterparts.JpmServer server = new OmsCounterparts.JpmServer()) {
            Map<String, String> overrides = ports(MainRunnerProcess.freePort(), "serverPort", server.port());
            overrides.put("SenderSubID", "5551-LONDON-FUTURES-DESK-GROUP");
            try (MainRunnerProcess runner = new MainRunnerProcess("OMS-JPM", overrides)) {
                // The first message the server receives must be the logon, type A; the 60 s poll
                // is the only wait.
                Map<String, String> logon = server.received.poll(60, TimeUnit.SECONDS);
                assertTrue(runner.logTail(), logon != null && "A".equals(logon.get("35")));
            }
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
     * settings/OMS-onix (MEFF over the OnixS session, FIXT.1.1 BARAK -> BROKER) against a loopback
     * QuickFIX/J acceptor.
     */
    @Test(timeout = 240000)
    public void onixOrderReachesAcceptorAndReportsComeBack() throws Exception {
        int clientPort = MainRunnerProcess.freePort();
        int brokerPort = MainRunnerProcess.freePort();
        try (OmsCounterparts.FixBroker broker = new OmsCounterparts.FixBroker(brokerPort, "FIXT.1.1");
             MainRunnerProcess runner = new MainRunnerProcess("OMS-onix", ports(clientPort, "SocketConnectPort", brokerPort))) {
            roundTrip(runner, clientPort);
            Message order = broker.await("D", 1);
            assertNotNull(order);
            assertTrue(order.toString(), order.getString(55).equals(SECURITY_ID));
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
