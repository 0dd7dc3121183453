/*
 * Starts the simplemsg server in this JVM on a free local port, logs two SimpleClient users in,
 * and checks what each receives. It does this by capturing SimpleClient's log4j lines that report
 * a received message. The appender adds to a thread-safe list, and waitFor polls its size, so each
 * send happens only after the previous message was logged.
 */
package com.dorrovan.mmm.utils.simplemsg;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import com.dorrovan.mmm.utils.simplemsg.impl.SimpleClient;
import com.dorrovan.mmm.utils.simplemsg.impl.SimpleServerMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SimpleServerRoundTripTest {

    @Test(timeout = 30000)
    public void eachClientReceivesExactlyWhatTheOtherSent() throws Exception {
        final List<String> received = new CopyOnWriteArrayList<String>();
        // Received messages reach the test only through SimpleClient's logger; the appender keeps
        // only lines beginning with "message from".
        Logger.getLogger(SimpleClient.class).addAppender(new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                String text = String.valueOf(event.getMessage());
                if (text.startsWith("message from ")) {
                    received.add(text);
                }
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // main must return once the server is started, because the test carries on in this thread.
        SimpleServerMain.main(new String[] {"127.0.0.1", String.valueOf(port)});
        SimpleClient alice = new SimpleClient("127.0.0.1", port).connect().login("alice");
        SimpleClient bob = new SimpleClient("127.0.0.1", port).connect().login("bob");
        // Polls every 20 ms until both clients report being logged in, so no message is sent
        // before both logins have completed.
        while (!alice.isLoggedIn() || !bob.isLoggedIn()) {
            Thread.sleep(20);
        }
        alice.sendTo("bob", "a longer first message");
        // Waiting for each message before the next send fixes the order asserted below.
        waitFor(received, 1);
        alice.sendTo("bob", "second");
        waitFor(received, 2);
        bob.sendTo("alice", "reply");
        waitFor(received, 3);
        assertEquals("message from alice [a longer first message]", received.get(0));
        assertEquals("message from alice [second]", received.get(1));
        assertEquals("message from bob [reply]", received.get(2));
        // Exactly three lines, so no further received message was logged.
        assertTrue(received.size() == 3);
    }

    @Test(timeout = 30000)
    public void textWithMultiByteCharactersArrivesWhole() throws Exception {
        final List<String> received = new CopyOnWriteArrayList<String>();
        Logger.getLogger(SimpleClient.class).addAppender(new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                String text = String.valueOf(event.getMessage());
                // The narrower prefix keeps only carol's messages in this list.
                if (text.startsWith("message from carol ")) {
                    received.add(text);
                }
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        SimpleServerMain.main(new String[] {"127.0.0.1", String.valueOf(port)});
        SimpleClient carol = new SimpleClient("127.0.0.1", port).connect().login("carol");
        SimpleClient dave = new SimpleClient("127.0.0.1", port).connect().login("dave");
        while (!carol.isLoggedIn() || !dave.isLoggedIn()) {
            Thread.sleep(20);
        }
        // None of these characters fits in one byte of UTF-8, so the check fails if the text is
        // cut apart or decoded wrongly.
        carol.sendTo("dave", "\u05e9\u05dc\u05d5\u05dd \u20ac5");
        waitFor(received, 1);
        assertEquals("message from carol [\u05e9\u05dc\u05d5\u05dd \u20ac5]", received.get(0));
    }

    /**
     * Sleeps 20 ms between checks; the test's 30-second timeout ends the wait if a message never
     * arrives.
     */
    private static void waitFor(List<String> received, int count) throws InterruptedException {
        while (received.size() < count) {
            Thread.sleep(20);
        }
    }
}
