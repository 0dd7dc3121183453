package com.dorrovan.mmm.runner;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class NLXSnapshotServerRunnerTest {

    /**
     * The NLX snapshot port opens only after the exchange's FIX reference-data session has sent
     * security definitions, so this checks the runner stays up and dials that session.
     */
    @Test(timeout = 180000)
    public void runnerStaysUpAndDialsReferenceDataSession() throws Exception {
        try (MainRunnerProcess.ExchangeStandIn exchange = new MainRunnerProcess.ExchangeStandIn();
             MainRunnerProcess runner = new MainRunnerProcess("NLXSnapshotServer",
                     Collections.singletonMap("SocketConnectPort", String.valueOf(exchange.port())))) {
            boolean upAndDialing = exchange.dialed(120) && runner.isAlive();
            assertTrue(runner.logTail(), upAndDialing);
        }
    }
}
