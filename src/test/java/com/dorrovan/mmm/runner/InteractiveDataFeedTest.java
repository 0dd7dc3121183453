package com.dorrovan.mmm.runner;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The InteractiveData feed (settings/InteractiveData) in a FeedsServer runner against a loopback
 * stand-in of the InteractiveData server speaking its framed key=value protocol: login, the
 * wild-card query for BMW on Xetra (762) and the snap-and-subscribe answered with a bid and an
 * ask; the FeedsServer's security list then names the stock and its snapshot carries the book.
 */
public class InteractiveDataFeedTest {

    /**
     * The product number passed in the request; 415 is the security id the snapshot must name.
     */
    private static final int BMW_PRODUCT = 3206;
    private static final String BMW_STOCK_ID = "DE0005190003";

    @Test(timeout = 120000)
    public void quotesReachTheSnapshot() throws Exception {
        // Picked first because the runner listens on this port and the client connects to it.
        int fixPort = MainRunnerProcess.freePort();
        try (ServerSocket idServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
             DatagramSocket snapshots = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
            Thread standIn = new Thread(() -> serve(idServer), "ID stand-in");
            standIn.setDaemon(true);
            standIn.start();
            // Any receive on this socket waits at most 30 seconds, so a missing snapshot ends in a
            // timeout rather than a hang.
            snapshots.setSoTimeout(30000);
            Map<String, String> overrides = new HashMap<String, String>();
            overrides.put("serverPort", String.valueOf(idServer.getLocalPort()));
            overrides.put("SocketAcceptPort", String.valueOf(fixPort));
            overrides.put("snapshotPort", String.valueOf(snapshots.getLocalPort()));
            overrides.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
            try (MainRunnerProcess runner = new MainRunnerProcess("InteractiveData", overrides);
                 FeedsServerClient client = new FeedsServerClient(fixPort)) {
                assertTrue(runner.logTail(), client.awaitLogon(60));

                client.request(BMW_PRODUCT, snapshots, "settings/InteractiveData/BarakFastTemplates.xml");
                assertEquals(runner.logTail(), BMW_STOCK_ID, client.securityId);
                // Side 0 at 81.25 for 300 and side 1 at 81.5 for 200 match the fields 12/13 and
                // 10/11 in the subscribe answer.
                assertTrue(client.book, client.book != null && client.book.contains("0 81.25 300;")
                        && client.book.contains("1 81.5 200;"));
            }
        }
    }

    /** Answers each query of the feed: status 0, the stock's fixed data, and its book on subscribe. */
    private static void serve(ServerSocket server) {
        // Accepts one connection. The loop ends when a read throws, for example EOF once the feed
        // disconnects.
        try (Socket socket = server.accept()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                // Frame: two-byte prefix, four-byte big-endian length, body, one trailing byte;
                // prefix and trailer are dropped.
                in.readUnsignedShort(); // 4, 32
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                in.readByte(); // 3
                Map<String, String> fields = new HashMap<String, String>();
                for (String field : new String(body, StandardCharsets.US_ASCII).split("\\|")) {
                    fields.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
                }
                // The request's 5026 value is echoed first in each answer so the answer carries
                // the same tag as its request.
                String tag = "5026=" + fields.get("5026");
                String command = fields.get("5022");
                // The wild-card query gets the fixed data with status 0, the snap-and-subscribe
                // gets the quotes, Subscribe gets no answer at all, and any other command, such as
                // the login, gets status 0 alone.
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

    /**
     * Same framing as the requests: 7 bytes of overhead around the ASCII body.
     */
    private static void send(OutputStream out, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(7 + bytes.length).put((byte) 4).put((byte) 32).putInt(bytes.length).put(bytes)
                .put((byte) 3).array());
        out.flush();
    }
}
