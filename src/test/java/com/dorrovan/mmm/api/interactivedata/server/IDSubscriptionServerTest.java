/*
 * Starts IDSubscriptionServerRunner in a separate process and sets it between a test client and a
 * loopback upstream served on a daemon thread. Every message in both directions is framed by send
 * and read as two bytes 4 and 32, a four-byte length, the ASCII body of '|'-separated tag=value
 * fields, and a trailing 3. The client logs in and asks for a snap and subscribe. The upstream
 * answers a login, a snap and a subscribe. The client then expects, in order, the login reply, the
 * snap reply and the streamed update.
 */
package com.dorrovan.mmm.api.interactivedata.server;

import com.dorrovan.mmm.api.gen.positions.ToolProcess;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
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
 * IDSubscriptionServerRunner from settings/InteractiveData (InteractiveData.fast.properties) against
 * a loopback stand-in of the upstream InteractiveData server: a client's snap-and-subscribe of BMW
 * on Xetra (762) is relayed upstream as a snap and a subscribe, and the upstream's snap reply and
 * stream update come back to the client.
 */
public class IDSubscriptionServerTest {

    @Test(timeout = 90000)
    public void relaysSubscriptionAndUpstreamAnswer() throws Exception {
        int proxyPort;
        // Binding port 0 and closing at once yields a free port number for the relay to listen on.
        try (ServerSocket probe = new ServerSocket(0)) {
            proxyPort = probe.getLocalPort();
        }
        try (ServerSocket upstream = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread standIn = new Thread(() -> serve(upstream), "ID upstream stand-in");
            // serve only returns when the connection fails, so a daemon thread keeps it from
            // holding the JVM open after the test.
            standIn.setDaemon(true);
            standIn.start();
            Map<String, String> overrides = new HashMap<String, String>();
            // The overrides point the relay at the upstream's port and make it listen on
            // proxyPort.
            overrides.put("serverPort", String.valueOf(upstream.getLocalPort()));
            overrides.put("proxyPort", String.valueOf(proxyPort));
            try (ToolProcess server = new ToolProcess("InteractiveData", overrides, IDSubscriptionServerRunner.class)) {
                // The relay must log "server listening" before the client connects; on failure,
                // tail() supplies the process output as the message.
                assertTrue(server.tail(), server.awaitOutput("server listening", 1, 60));
                try (Socket client = new Socket(InetAddress.getLoopbackAddress(), proxyPort)) {
                    // A 20-second read timeout makes a missing reply fail the test instead of
                    // blocking until the JUnit timeout.
                    client.setSoTimeout(20000);
                    DataInputStream in = new DataInputStream(client.getInputStream());
                    // Both requests go out before any reply is read. Field 5026 tags the login as
                    // 1 and the snap-and-subscribe as 2.
                    send(client.getOutputStream(), "5022=LoginUser|5026=1|5028=me|5029=pw");
                    send(client.getOutputStream(), "5022=QuerySnapAndSubscribe|5026=2|4=762|5=BMW");
                    // Replies come back with the request's tag: 1 for the login and 2 for the
                    // snap. The streamed update carries no tag.
                    assertEquals("5026=1|5001=0", read(in));
                    assertEquals("5026=2|4=762|5=BMW|12=81.25|13=300|5001=0", read(in));
                    assertEquals(server.tail(), "4=762|5=BMW|12=81.3|13=400", read(in));
                }
            }
        }
    }

    /** The vendor's side: logs in, answers the snap and, once subscribed, streams an update. */
    private static void serve(ServerSocket server) {
        // Only one connection, the relay's, is accepted. The loop ends when read hits end of
        // stream or an error, which lands in the catch.
        try (Socket socket = server.accept()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                Map<String, String> fields = new HashMap<String, String>();
                for (String field : read(in).split("\\|")) {
                    // Each field is split at its first '=', so "5=BMW" maps key 5 to BMW.
                    fields.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
                }
                String command = fields.get("5022");
                // The reply repeats the request's 5026 tag so the relay can pair it with the
                // request.
                String tag = "5026=" + fields.get("5026");
                String instrument = "4=" + fields.get("4") + "|5=" + fields.get("5");
                if ("LoginUser".equals(command)) {
                    send(out, tag + "|5001=0");
                } else if ("QuerySnap".equals(command)) {
                    send(out, tag + "|" + instrument + "|12=81.25|13=300|5001=0");
                } else if ("Subscribe".equals(command)) {
                    // The update goes out half a second after the subscribe arrives.
                    Thread.sleep(500);
                    send(out, instrument + "|12=81.3|13=400");
                }
            }
        } catch (IOException | InterruptedException e) {
            // the server disconnected
        }
    }

    private static String read(DataInputStream in) throws IOException {
        // The two header bytes are read and not checked.
        in.readUnsignedShort(); // 4, 32
        // The length is read big-endian, matching the ByteBuffer byte order that send uses.
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        in.readByte(); // 3
        return new String(body, StandardCharsets.US_ASCII);
    }

    private static void send(OutputStream out, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
        // 7 extra bytes are 2 header, 4 length and 1 trailer. "5026=1|5001=0" has 13 bytes and so
        // becomes a 20-byte frame.
        out.write(ByteBuffer.allocate(7 + bytes.length).put((byte) 4).put((byte) 32).putInt(bytes.length).put(bytes)
                .put((byte) 3).array());
        out.flush();
    }
}
