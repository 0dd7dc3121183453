package com.dorrovan.mmm.runner;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class FeedsServerRunnerTest {

    @Test(timeout = 180000)
    public void managementAcceptorAnswersLogon() throws Exception {
        int port = MainRunnerProcess.freePort();
        try (MainRunnerProcess runner = new MainRunnerProcess("FeedsServer",
                Collections.singletonMap("SocketAcceptPort", String.valueOf(port)))) {
            boolean loggedOn = runner.answersFixLogon(port, "FEEDS_CLIENT", "FEEDS_SERVER", 120);
            assertTrue(runner.logTail(), loggedOn);
        }
    }
}
