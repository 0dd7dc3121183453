package com.dorrovan.mmm.runner;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.MessageInputStream;
import org.openfast.SequenceValue;
import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.XMLMessageTemplateLoader;

import quickfix.ApplicationAdapter;
import quickfix.DefaultMessageFactory;
import quickfix.MemoryStoreFactory;
import quickfix.ScreenLogFactory;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.SocketInitiator;
import quickfix.field.Product;
import quickfix.field.SecurityReqID;
import quickfix.field.SecurityRequestType;
import quickfix.field.SecurityType;
import quickfix.fix50.SecurityDefinitionRequest;

/**
 * A client of the FeedsServer runner: logs on to its FIX management acceptor, asks for the
 * securities of a base asset (which makes the server publish them), and reads the FAST market
 * snapshots it sends to the snapshot port, decoded with the runner's BarakFastTemplates.xml.
 */
class FeedsServerPriceClient implements AutoCloseable {

    private final SocketInitiator initiator;
    private final DatagramSocket snapshots;
    private final MessageTemplate[] templates;
    private final int product;
    private final String securityType;

    FeedsServerPriceClient(int fixPort, int snapshotPort, int product, String securityType, String templatesFile) throws Exception {
        this.product = product;
        this.securityType = securityType;
        try (InputStream in = new FileInputStream(templatesFile)) {
            templates = new XMLMessageTemplateLoader().load(in);
        }
        // The socket is bound before the initiator starts, so snapshots published in answer to the
        // logon request reach a bound port rather than being dropped.
        snapshots = new DatagramSocket(new InetSocketAddress("127.0.0.1", snapshotPort));
        // The one-second timeout wakes the loop so it can check the deadline and the next
        // re-request even when no datagrams arrive.
        snapshots.setSoTimeout(1000);

        SessionID sessionID = new SessionID("FIXT.1.1", "FEEDS_CLIENT", "FEEDS_SERVER");
        SessionSettings settings = MainRunnerProcess.loopbackInitiator(sessionID, fixPort);
        // a replaying server stamps its messages with the recording's market time
        settings.setString("CheckLatency", "N");
        initiator = new SocketInitiator(new ApplicationAdapter() {
            @Override
            public void onLogon(SessionID id) {
                requestSecurities(id);
            }
        }, new MemoryStoreFactory(), settings, new ScreenLogFactory(settings), new DefaultMessageFactory());
        initiator.start();
    }

    private void requestSecurities(SessionID id) {
        SecurityDefinitionRequest request = new SecurityDefinitionRequest(new SecurityReqID("1"),
                new SecurityRequestType(SecurityRequestType.REQUEST_LIST_SECURITIES));
        request.set(new Product(product));
        request.set(new SecurityType(securityType));
        Session.lookupSession(id).send(request);
    }

    /**
     * Waits for a snapshot of the security holding an entry at each of the prices, re-asking for
     * the securities every few seconds (the server knows them only once its feed built them).
     */
    boolean snapshotWithPrices(String securityId, long timeoutSeconds, double... prices) throws Exception {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeoutSeconds);
        // The first repeat of the request comes five seconds after the call; the logon callback
        // has already sent one.
        long nextRequest = System.currentTimeMillis() + 5000;
        // 65536 bytes holds any UDP payload, so no datagram is truncated.
        byte[] buffer = new byte[65536];
        while (System.currentTimeMillis() < end) {
            if (System.currentTimeMillis() > nextRequest) {
                for (SessionID id : initiator.getSessions()) {
                    Session session = Session.lookupSession(id);
                    if (session.isLoggedOn()) {
                        requestSecurities(id);
                    }
                }
                nextRequest = System.currentTimeMillis() + 5000;
            }
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                snapshots.receive(packet);
            } catch (SocketTimeoutException none) {
                // A timeout only restarts the loop, which rechecks the deadline first.
                continue;
            }
            // Each datagram gets a new stream with all templates registered, so decoding never
            // depends on an earlier packet.
            MessageInputStream in = new MessageInputStream(new ByteArrayInputStream(buffer, 0, packet.getLength()));
            for (MessageTemplate template : templates) {
                in.registerTemplate(Integer.parseInt(template.getId()), template);
            }
            Message message;
            // Reads until readMessage throws a RuntimeException, taken as the end of the datagram,
            // so every message in it is examined; a decoding failure likewise just ends that
            // datagram.
            while ((message = readOrNull(in)) != null) {
                if ("MarketDataSnapshot".equals(message.getTemplate().getName())
                        && securityId.equals(message.getString("SecurityID")) && hasPrices(message, prices)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Message readOrNull(MessageInputStream in) {
        try {
            return in.readMessage();
        } catch (RuntimeException endOfPacket) {
            return null;
        }
    }

    /**
     * Every wanted price must match some entry within 1e-6, whatever its side or position; with no
     * prices the result is true. Example: wanting 101.5 and 102 against entries 101.5 and 102.0
     * gives true, but against 101.5 alone it returns false at 102.
     */
    private static boolean hasPrices(Message snapshot, double... prices) {
        SequenceValue entries = snapshot.getSequence("MDEntries");
        for (double price : prices) {
            boolean found = false;
            for (int i = 0; i < entries.getLength(); i++) {
                GroupValue entry = entries.get(i);
                // Compared with a tolerance because the decoded decimal, read as a double, may not
                // equal the literal exactly.
                if (Math.abs(entry.getDouble("MDEntryPx") - price) < 1e-6) {
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void close() {
        initiator.stop(true);
        snapshots.close();
    }
}
