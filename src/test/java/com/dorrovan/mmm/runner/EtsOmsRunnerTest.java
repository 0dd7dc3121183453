package com.dorrovan.mmm.runner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The BarakOMSServer runner with oms=ETS (settings/OMS-ETS, on the EurexEnBS feed) and oms=XETS
 * (settings/OMS-XETS, on the XetraEnBS feed): once its feed has built the markets from encoded
 * reference packets on loopback multicast, the OMS logs on to a loopback stand-in of the ETS
 * gateway (session, trader), links its future or stock from the gateway's fixed data, and the
 * server then accepts a platform client's FIX logon.
 */
public class EtsOmsRunnerTest {

    @Test(timeout = 120000)
    public void etsLogsOnAndServesClients() throws Exception {
        String expiry = new SimpleDateFormat("MMyyyy").format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30)));
        int refPort = MainRunnerProcess.freePort();
        int[] streams = {MainRunnerProcess.freePort(), MainRunnerProcess.freePort()};
        try (EtsGatewayStandIn gateway = new EtsGatewayStandIn("FDAX", expiry, null);
             FastMulticastSender exchange = new FastMulticastSender("settings/OMS-ETS/E130_X0008002_FINAL.xml", "FastReset")) {
            Map<String, String> overrides = new HashMap<String, String>();
            overrides.put("serviceBRefInfoStreamPort", String.valueOf(refPort));
            run("OMS-ETS", gateway, overrides, () -> EurexEnBSFeedRunnerTest.sendCycle(exchange, refPort, streams[0], streams[1]));
        }
    }

    @Test(timeout = 120000)
    public void xetsLogsOnAndServesClients() throws Exception {
        int refPort = MainRunnerProcess.freePort();
        int[] streams = {MainRunnerProcess.freePort(), MainRunnerProcess.freePort(), MainRunnerProcess.freePort()};
        try (EtsGatewayStandIn gateway = new EtsGatewayStandIn(null, null, XetraEnBSFeedRunnerTest.ISIX);
             FastMulticastSender exchange = new FastMulticastSender("settings/OMS-XETS/E130_X0008002_FINAL.xml", "FastReset")) {
            Map<String, String> overrides = new HashMap<String, String>();
            overrides.put("serviceBRefInfoStreamPort", String.valueOf(refPort));
            run("OMS-XETS", gateway, overrides, () -> XetraEnBSFeedRunnerTest.sendCycle(exchange, refPort, streams));
        }
    }

    interface Cycle {
        void send() throws Exception;
    }

    private static void run(String settings, EtsGatewayStandIn gateway, Map<String, String> overrides, Cycle cycle) throws Exception {
        int fixPort = MainRunnerProcess.freePort();
        overrides.put("gatewayPort", String.valueOf(gateway.server.getLocalPort()));
        overrides.put("SocketAcceptPort", String.valueOf(fixPort));
        try (MainRunnerProcess runner = new MainRunnerProcess(settings, overrides)) {
            Thread feed = new Thread(() -> {
                try {
                    while (true) {
                        cycle.send();
                        Thread.sleep(300);
                    }
                } catch (Exception stopped) {
                    // the sender was closed
                }
            });
            feed.setDaemon(true);
            feed.start();
            assertTrue(runner.logTail(), runner.answersFixLogon(fixPort, "OMS_CLIENT", "OMS_SERVER", 60));
            // session logon, trader logon, then the fixed data inquiry
            assertTrue(gateway.requests().toString(), gateway.requests().containsAll(Arrays.asList(5, 9, 121)));
        }
    }
}
