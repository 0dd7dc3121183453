package com.dorrovan.mmm.runner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.openfast.GroupValue;
import org.openfast.MessageInputStream;
import org.openfast.SequenceValue;
import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.XMLMessageTemplateLoader;

import quickfix.Message;
import quickfix.field.Product;
import quickfix.field.SecurityID;
import quickfix.field.SecurityReqID;
import quickfix.field.SecurityRequestType;
import quickfix.fix50.SecurityDefinitionRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The InteractiveData feed (settings/InteractiveData) in a FeedsServer runner against a loopback
 * stand-in of the InteractiveData server speaking its framed key=value protocol: login, the
 * wild-card query for BMW on Xetra (762) and the snap-and-subscribe answered with a bid and an
 * ask; the FeedsServer's security list then names the stock and its snapshot carries the book.
 * Needs the settings database with settings/InteractiveData/InteractiveData.sql loaded.
 */
public class InteractiveDataFeedTest {

    private static final int BMW_PRODUCT = 3206;
    private static final String BMW_STOCK_ID = "DE0005190003";

    @Test(timeout = 120000)
    public void quotesReachTheSnapshot() throws Exception {
        int fixPort = MainRunnerProcess.freePort();
        try (ServerSocket idServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
             DatagramSocket snapshots = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
            Thread standIn = new Thread(() -> serve(idServer), "ID stand-in");
            standIn.setDaemon(true);
            standIn.start();
            snapshots.setSoTimeout(30000);
            Map<String, String> overrides = new HashMap<String, String>();
            overrides.put("serverPort", String.valueOf(idServer.getLocalPort()));
            overrides.put("SocketAcceptPort", String.valueOf(fixPort));
            overrides.put("snapshotPort", String.valueOf(snapshots.getLocalPort()));
            overrides.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
            try (MainRunnerProcess runner = new MainRunnerProcess("InteractiveData", overrides);
                 MainRunnerProcess.FixClient client = new MainRunnerProcess.FixClient(fixPort, "FEEDS_CLIENT", "FEEDS_SERVER")) {
                assertTrue(runner.logTail(), client.awaitLogon(60));

                SecurityDefinitionRequest request = new SecurityDefinitionRequest();
                request.set(new SecurityReqID("1"));
                request.set(new SecurityRequestType(SecurityRequestType.REQUEST_LIST_SECURITIES));
                request.set(new Product(BMW_PRODUCT));
                client.send(request);
                Message definition = client.receive("d", 20);
                assertNotNull(runner.logTail(), definition);
                assertEquals(BMW_STOCK_ID, definition.getString(SecurityID.FIELD));

                byte[] buffer = new byte[4096];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                snapshots.receive(packet);
                MessageInputStream in = new MessageInputStream(new ByteArrayInputStream(buffer, 0, packet.getLength()));
                for (MessageTemplate template : new XMLMessageTemplateLoader().load(
                        new FileInputStream("settings/InteractiveData/BarakFastTemplates.xml"))) {
                    in.registerTemplate(Integer.parseInt(template.getId()), template);
                }
                in.readMessage(); // packet header
                org.openfast.Message snapshot = in.readMessage();
                assertEquals(BMW_STOCK_ID, snapshot.getString("SecurityID"));
                SequenceValue entries = snapshot.getSequence("MDEntries");
                StringBuilder book = new StringBuilder();
                for (int i = 0; i < entries.getLength(); i++) {
                    GroupValue entry = entries.get(i);
                    book.append((char) entry.getInt("MDEntryType")).append(' ').append(entry.getBigDecimal("MDEntryPx").stripTrailingZeros()
                            .toPlainString()).append(' ').append(entry.getValue("MDEntrySize")).append(';');
                }
                assertTrue(book.toString(), book.toString().contains("0 81.25 300;") && book.toString().contains("1 81.5 200;"));
            }
        }
    }

    /** Answers each query of the feed: status 0, the stock's fixed data, and its book on subscribe. */
    private static void serve(ServerSocket server) {
        try (Socket socket = server.accept()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                in.readUnsignedShort(); // 4, 32
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                in.readByte(); // 3
                Map<String, String> fields = new HashMap<String, String>();
                for (String field : new String(body, StandardCharsets.US_ASCII).split("\\|")) {
                    fields.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
                }
                String tag = "5026=" + fields.get("5026");
                String command = fields.get("5022");
                if ("QueryWildCard".equals(command)) {
                    send(out, tag + "|4=" + fields.get("4") + "|5=" + fields.get("5") + "|407=80.5|5001=0");
                } else if ("QuerySnapAndSubscribe".equals(command)) {
                    send(out, tag + "|4=" + fields.get("4") + "|5=" + fields.get("5") + "|12=81.25|13=300|10=81.5|11=200");
                } else if (!"Subscribe".equals(command)) {
                    send(out, tag + "|5001=0");
                }
            }
        } catch (IOException e) {
            // the feed disconnected
        }
    }

    private static void send(OutputStream out, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(7 + bytes.length).put((byte) 4).put((byte) 32).putInt(bytes.length).put(bytes)
                .put((byte) 3).array());
        out.flush();
    }
}
