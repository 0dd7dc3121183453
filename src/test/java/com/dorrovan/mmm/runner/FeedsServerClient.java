/*
 * Logs a FIX initiator on to a FeedsServer over loopback with latency checks off. Every incoming
 * application message of type "d" is queued, and a latch opens on the first logon for awaitLogon.
 * request sends a list-securities request for a product and takes the first definition within 20
 * seconds. It then decodes FAST datagrams from a socket the caller supplies until a snapshot names
 * that security, and records its entries in book. securityId stays null when no definition
 * arrives, and book stays null when no matching snapshot does.
 */
package com.dorrovan.mmm.runner;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.openfast.GroupValue;
import org.openfast.MessageInputStream;
import org.openfast.SequenceValue;
import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.XMLMessageTemplateLoader;

import quickfix.ApplicationAdapter;
import quickfix.DefaultMessageFactory;
import quickfix.MemoryStoreFactory;
import quickfix.Message;
import quickfix.ScreenLogFactory;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.SocketInitiator;
import quickfix.field.MsgType;
import quickfix.field.Product;
import quickfix.field.SecurityID;
import quickfix.field.SecurityReqID;
import quickfix.field.SecurityRequestType;
import quickfix.fix50.SecurityDefinitionRequest;

/**
 * A client of a FeedsServer: its management FIX session (SendingTime unchecked, as a replay's
 * server stamps its market time) and its UDP snapshots. {@link #securityId} and {@link #book} hold
 * what {@link #request} got for one product.
 */
class FeedsServerClient implements AutoCloseable {

    private final SessionID sessionID = new SessionID("FIXT.1.1", "FEEDS_CLIENT", "FEEDS_SERVER");
    private final SocketInitiator initiator;
    private final CountDownLatch loggedOn = new CountDownLatch(1);
    private final BlockingQueue<Message> definitions = new LinkedBlockingQueue<Message>();

    /** The security id of the product's first definition, or null. */
    String securityId;
    /** The entries of that security's first snapshot as "type price size;" (type '0' bid, '1' offer), or null. */
    String book;

    FeedsServerClient(int port) throws Exception {
        SessionSettings settings = MainRunnerProcess.loopbackInitiator(sessionID, port);
        // a replaying server stamps its messages with the recording's market time
        settings.setString("CheckLatency", "N");
        initiator = new SocketInitiator(new ApplicationAdapter() {
            @Override
            public void onLogon(SessionID id) {
                loggedOn.countDown();
            }

            @Override
            public void fromApp(Message message, SessionID id) {
                try {
                    // A message with no MsgType makes getString throw, and the catch below drops
                    // it.
                    if ("d".equals(message.getHeader().getString(MsgType.FIELD))) {
                        definitions.add(message);
                    }
                } catch (Exception e) {
                    // not a definition
                }
            }
        }, new MemoryStoreFactory(), settings, new ScreenLogFactory(settings), new DefaultMessageFactory());
        initiator.start();
    }

    boolean awaitLogon(long timeoutSeconds) throws InterruptedException {
        return loggedOn.await(timeoutSeconds, TimeUnit.SECONDS);
    }

    /** Asks for the product's securities, then reads snapshots until one of the first security. */
    FeedsServerClient request(int product, DatagramSocket snapshots, String templates) throws Exception {
        SecurityDefinitionRequest request = new SecurityDefinitionRequest();
        request.set(new SecurityReqID("1"));
        request.set(new SecurityRequestType(SecurityRequestType.REQUEST_LIST_SECURITIES));
        request.set(new Product(product));
        Session.lookupSession(sessionID).send(request);
        // Only the first definition is used; later ones stay queued for the next call.
        Message definition = definitions.poll(20, TimeUnit.SECONDS);
        if (definition == null) {
            return this;
        }
        securityId = definition.getString(SecurityID.FIELD);
        // Reads at most 20 datagrams and stops early once book is set. receive blocks for as long
        // as the caller's socket timeout allows and throws when that timeout expires.
        for (int packets = 0; packets < 20 && book == null; packets++) {
            byte[] buffer = new byte[4096];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            snapshots.receive(packet);
            MessageInputStream in = new MessageInputStream(new ByteArrayInputStream(buffer, 0, packet.getLength()));
            // The template file is reloaded and a new stream is built for each datagram, so no
            // decoder state carries from one packet to the next.
            for (MessageTemplate template : new XMLMessageTemplateLoader().load(new FileInputStream(templates))) {
                in.registerTemplate(Integer.parseInt(template.getId()), template);
            }
            // Only the second message of each datagram is compared with the security id.
            in.readMessage(); // packet header
            org.openfast.Message snapshot = in.readMessage();
            if (securityId.equals(snapshot.getString("SecurityID"))) {
                SequenceValue entries = snapshot.getSequence("MDEntries");
                StringBuilder entriesText = new StringBuilder();
                for (int i = 0; i < entries.getLength(); i++) {
                    GroupValue entry = entries.get(i);
                    // The entry type is cast to a char, so the value 48 prints as '0'.
                    // stripTrailingZeros turns 101.50 into "101.5", giving entries such as "0
                    // 101.5 5;".
                    entriesText.append((char) entry.getInt("MDEntryType")).append(' ')
                            .append(entry.getBigDecimal("MDEntryPx").stripTrailingZeros().toPlainString()).append(' ')
                            .append(entry.getValue("MDEntrySize")).append(';');
                }
                book = entriesText.toString();
            }
        }
        return this;
    }

    @Override
    public void close() {
        // Passing true forces a logout before the session stops.
        initiator.stop(true);
    }
}
