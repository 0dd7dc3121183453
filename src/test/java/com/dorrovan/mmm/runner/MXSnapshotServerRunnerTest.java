package com.dorrovan.mmm.runner;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class MXSnapshotServerRunnerTest {

    @Test(timeout = 180000)
    public void snapshotServerAcceptsConnection() throws Exception {
        int port = MainRunnerProcess.freePort();
        try (MainRunnerProcess.ExchangeStandIn retransmit = new MainRunnerProcess.ExchangeStandIn()) {
            Map<String, String> overrides = new HashMap<String, String>();
            overrides.put("FutureSnapshotServerPort", String.valueOf(port));
            overrides.put("RetransmitMarketPortA", String.valueOf(retransmit.port()));
            try (MainRunnerProcess runner = new MainRunnerProcess("MXSnapshotServer", overrides)) {
                boolean accepted = runner.acceptsConnection(port, 120);
                assertTrue(runner.logTail(), accepted);
            }
        }
    }

    /** oms=None (no order management) is handled by PlatformRunner.setupForeign: the runner starts without an OMS. */
    @Test(timeout = 120000)
    public void startsWithoutOMS() throws Exception {
        int port = MainRunnerProcess.freePort();
        try (MainRunnerProcess.ExchangeStandIn retransmit = new MainRunnerProcess.ExchangeStandIn()) {
            Map<String, String> overrides = new HashMap<String, String>();
            overrides.put("oms", "None");
            overrides.put("FutureSnapshotServerPort", String.valueOf(port));
            overrides.put("RetransmitMarketPortA", String.valueOf(retransmit.port()));
            try (MainRunnerProcess runner = new MainRunnerProcess("MXSnapshotServer", overrides)) {
                boolean accepted = runner.acceptsConnection(port, 60);
                assertTrue(runner.logTail(), accepted);
            }
        }
    }
}
