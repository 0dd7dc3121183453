/*
 * Runs EladFixServer in a separate JVM, with its settings copied to a temp directory and moved to
 * a free port. It then logs on to that server as a FIX 4.4 initiator through QuickFIX/J and checks
 * that a limit order gets an execution report back. A latch carries the logon, and a queue carries
 * application messages from QuickFIX/J's threads to the test thread.
 */
package com.dorrovan.mmm.utils.fixserver;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import quickfix.ApplicationAdapter;
import quickfix.DefaultMessageFactory;
import quickfix.Message;
import quickfix.MemoryStoreFactory;
import quickfix.ScreenLogFactory;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.SocketInitiator;
import quickfix.field.ClOrdID;
import quickfix.field.ExecType;
import quickfix.field.OrdType;
import quickfix.field.OrderID;
import quickfix.field.OrderQty;
import quickfix.field.Price;
import quickfix.field.Side;
import quickfix.field.Symbol;
import quickfix.field.TransactTime;
import quickfix.fix44.NewOrderSingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class EladFixServerTest {

    @Test(timeout = 90000)
    public void orderIsAnsweredWithAnExecutionReport() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a port the OS had free, for the server to
        // take.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File dir = Files.createTempDirectory("eladfixserver").toFile();
        // Only the text SocketAcceptPort=9886 is replaced, so a settings file naming another port
        // is copied unchanged.
        for (File file : new File("settings/EladFixServer").listFiles()) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            Files.write(new File(dir, file.getName()).toPath(),
                    text.replace("SocketAcceptPort=9886", "SocketAcceptPort=" + port).getBytes(StandardCharsets.UTF_8));
        }
        String java = System.getProperty("java.home") + "/bin/java";
        // The temp directory becomes the new JVM's working directory, so the server reads the
        // copied settings; its output goes to out.log there.
        Process server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), EladFixServer.class.getName())
                .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.log")).start();
        SessionID sessionID = new SessionID("FIX.4.4", "ELAD_CLIENT", "ELAD_FIX_SERVER");
        SessionSettings settings = new SessionSettings();
        settings.setString("ConnectionType", "initiator");
        settings.setString("StartTime", "00:00:00");
        settings.setString("EndTime", "00:00:00");
        settings.setString("HeartBtInt", "30");
        // A one-second retry lets the initiator connect soon after the new JVM starts listening.
        settings.setString("ReconnectInterval", "1");
        settings.setString("SocketConnectHost", "127.0.0.1");
        settings.setString("SocketConnectPort", String.valueOf(port));
        settings.setString(sessionID, "BeginString", "FIX.4.4");
        final CountDownLatch loggedOn = new CountDownLatch(1);
        final BlockingQueue<Message> reports = new ArrayBlockingQueue<Message>(10);
        SocketInitiator initiator = new SocketInitiator(new ApplicationAdapter() {
            @Override
            public void onLogon(SessionID id) {
                loggedOn.countDown();
            }

            @Override
            public void fromApp(Message message, SessionID id) {
                reports.add(message);
            }
        }, new MemoryStoreFactory(), settings, new ScreenLogFactory(settings), new DefaultMessageFactory());
        try {
            initiator.start();
            // Up to 60 seconds for the server JVM to start and accept the logon, within the test's
            // 90-second limit.
            assertTrue(loggedOn.await(60, TimeUnit.SECONDS));
            NewOrderSingle order = new NewOrderSingle(new ClOrdID("ORDER-1"), new Side(Side.BUY), new TransactTime(),
                    new OrdType(OrdType.LIMIT));
            order.set(new Symbol("IL0011111111"));
            order.set(new OrderQty(5));
            order.set(new Price(101.5));
            Session.sendToTarget(order, sessionID);
            Message report = reports.poll(20, TimeUnit.SECONDS);
            assertNotNull(report);
            // The report must acknowledge the order as new, echo its ClOrdID and carry a non-empty
            // OrderID.
            assertEquals(ExecType.NEW, report.getChar(ExecType.FIELD));
            assertEquals("ORDER-1", report.getString(ClOrdID.FIELD));
            assertFalse(report.getString(OrderID.FIELD).isEmpty());
        } finally {
            // Runs even when an assertion fails; waitFor makes sure the server JVM has ended
            // before the test returns.
            initiator.stop(true);
            server.destroyForcibly().waitFor();
        }
    }
}
