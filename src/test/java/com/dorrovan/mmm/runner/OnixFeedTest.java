package com.dorrovan.mmm.runner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import quickfix.ApplicationAdapter;
import quickfix.DefaultMessageFactory;
import quickfix.Group;
import quickfix.MemoryStoreFactory;
import quickfix.Message;
import quickfix.ScreenLogFactory;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.SocketAcceptor;

import static org.junit.Assert.assertTrue;

/**
 * The onix MEFF feed (settings/OnixFeed) in a FeedsServer runner against a loopback QuickFIX/J
 * acceptor standing in for MEFF: the acceptor lists one IBEX35 future, and its snapshot (W) reaches
 * the FeedsServer's book that a client reads.
 */
public class OnixFeedTest {

    /**
     * The 100-second limit covers the whole run, including starting the runner process.
     */
    @Test(timeout = 100000)
    public void snapshotReachesTheFeedsServerBook() throws Exception {
        int meffPort = MainRunnerProcess.freePort();
        int fixPort = MainRunnerProcess.freePort();
        int snapshotPort = MainRunnerProcess.freePort();
        Map<String, String> overrides = new HashMap<String, String>();
        overrides.put("SocketConnectPort", String.valueOf(meffPort));
        overrides.put("SocketAcceptPort", String.valueOf(fixPort));
        overrides.put("snapshotPort", String.valueOf(snapshotPort));
        overrides.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
        BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        SocketAcceptor meff = meffStandIn(meffPort, received);
        // The acceptor is started before the runner so it is already listening when the feed dials
        // meffPort.
        meff.start();
        try (MainRunnerProcess runner = new MainRunnerProcess("OnixFeed", overrides);
             FeedsServerPriceClient client = new FeedsServerPriceClient(fixPort, snapshotPort, 38, "FUT",
                     "settings/OnixFeed/BarakFastTemplates.xml")) {
            assertTrue(runner.logTail(), client.snapshotWithPrices("FIEZ6", 60, 9712.5, 9713.0));
            // Requires that both requests actually arrived, so the book came from this exchange
            // rather than being empty or stale.
            assertTrue(received.toString(), received.contains("x") && received.contains("V"));
        } finally {
            // Stops the acceptor in finally so its port is released even when the runner or the
            // client fails.
            meff.stop(true);
        }
    }

    /**
     * FIXT.1.1 / FIX.5.0SP2 acceptor MEFF -> MEFF_CLIENT: answers the security list request (x) with
     * the future FIEZ6 (SecurityID FIE, the IBEX35 futures of MEFFBaseAssetExtension, expiring in
     * 40 days) and its status, and the market data request (V) with a snapshot of its best bid and
     * offer. Keeps the type of each message it receives.
     */
    private static SocketAcceptor meffStandIn(int port, final BlockingQueue<String> received) throws Exception {
        SessionID sessionID = new SessionID("FIXT.1.1", "MEFF", "MEFF_CLIENT");
        SessionSettings settings = new SessionSettings();
        settings.setString("ConnectionType", "acceptor");
        settings.setString("StartTime", "00:00:00");
        settings.setString("EndTime", "00:00:00");
        settings.setString("SocketAcceptAddress", "127.0.0.1");
        settings.setString("SocketAcceptPort", String.valueOf(port));
        settings.setString(sessionID, "BeginString", "FIXT.1.1");
        settings.setString(sessionID, "DefaultApplVerID", "FIX.5.0SP2");
        settings.setString(sessionID, "UseDataDictionary", "N");
        // Expiry is today plus 40 days as yyyyMMdd; its first six characters (yyyyMM) become tag
        // 200 and the full date tag 541.
        final String expiry = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(40)));
        return new SocketAcceptor(new ApplicationAdapter() {
            @Override
            public void fromApp(Message message, SessionID id) {
                try {
                    String type = message.getHeader().getString(35);
                    // The type is recorded before any reply is built, so a request whose reply
                    // throws is still counted.
                    received.add(type);
                    if (type.equals("x")) {
                        Message list = message("y");
                        // SecurityReqID (320) is echoed so the feed can match the list to its
                        // request; 893=Y marks this single message as the last fragment.
                        list.setString(320, message.getString(320));
                        list.setString(322, "L1");
                        list.setInt(560, 0);
                        list.setString(893, "Y");
                        // Repeating group 146 with 55 as delimiter; the int array fixes the order
                        // the fields are written in.
                        Group future = new Group(146, 55, new int[] {55, 48, 461, 200, 541});
                        future.setString(55, "FIEZ6");
                        future.setString(48, "FIE");
                        future.setString(461, "FFICSX");
                        future.setString(200, expiry.substring(0, 6));
                        future.setString(541, expiry);
                        list.addGroup(future);
                        Session.sendToTarget(list, id);
                        Message status = message("f");
                        status.setString(55, "FIEZ6");
                        status.setInt(326, 17); // ready to trade
                        Session.sendToTarget(status, id);
                    } else if (type.equals("V")) {
                        Message snapshot = message("W");
                        snapshot.setString(55, "FIEZ6");
                        // MDEntryType '0' is the bid and '1' the offer.
                        snapshot.addGroup(entry('0', 9712.5, 3));
                        snapshot.addGroup(entry('1', 9713.0, 4));
                        Session.sendToTarget(snapshot, id);
                    }
                } catch (Exception e) {
                    // fromApp cannot throw checked exceptions such as FieldNotFound, so they are
                    // wrapped.
                    throw new IllegalStateException(e);
                }
            }
        }, new MemoryStoreFactory(), settings, new ScreenLogFactory(false, false, false), new DefaultMessageFactory());
    }

    /**
     * Only MsgType is set; the session fills in the rest of the header on sending.
     */
    private static Message message(String type) {
        Message message = new Message();
        message.getHeader().setString(35, type);
        return message;
    }

    private static Group entry(char type, double price, int size) {
        // Group 268 delimited by 269; MDPriceLevel 1023=1 puts each entry at the top of the book.
        Group entry = new Group(268, 269, new int[] {269, 270, 271, 1023});
        entry.setChar(269, type);
        entry.setDouble(270, price);
        entry.setInt(271, size);
        entry.setInt(1023, 1);
        return entry;
    }
}
