package com.dorrovan.mmm.runner;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class BarakOMSServerRunnerTest {

    @Test(timeout = 180000)
    public void omsAcceptorAnswersLogon() throws Exception {
        int port = MainRunnerProcess.freePort();
        try (MainRunnerProcess runner = new MainRunnerProcess("BarakOMSServer",
                Collections.singletonMap("SocketAcceptPort", String.valueOf(port)))) {
            boolean loggedOn = runner.answersFixLogon(port, "OMS_CLIENT", "OMS_SERVER", 120);
            assertTrue(runner.logTail(), loggedOn);
        }
    }
}
