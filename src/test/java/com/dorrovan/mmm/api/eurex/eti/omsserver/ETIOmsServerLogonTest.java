/*
 * Runs the ETIOmsServer main in a separate JVM from a temporary copy of its settings, with the
 * port lines rewritten to point at loopback sockets the test owns, and plays the exchange side by
 * hand. The test answers the server's gateway request with the address of a second listener,
 * answers its session logon, and waits for the login line in the server log. It then connects as a
 * platform client. A gateway request on the accept port returns the local port, where a session
 * logon is answered with a Simulated LogonResponse, and a user logon is forwarded to the exchange
 * side and its reply relayed back. Any failure is rethrown with the server's output attached.
 */
package com.dorrovan.mmm.api.eurex.eti.omsserver;

import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.schema.Dictionary;
import com.dorrovan.mmm.api.eurex.eti.util.ETIBinaryFixMessageDecoder;
import com.dorrovan.mmm.api.eurex.eti.util.ETIBinaryFixMessageEncoder;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * ETIOmsServer (its main, run from a copy of settings/ETIOmsServer) logs on to a loopback Eurex
 * stand-in that speaks the binary encoding of the shipped eti_Derivatives.xml (gateway request,
 * session logon, user logon), and then takes a platform client through its own two listeners.
 */
public class ETIOmsServerLogonTest {

    /**
     * Resolved against the working directory, both for the dictionary and for the settings files
     * copied below.
     */
    private static final String SETTINGS = "settings/ETIOmsServer";

    /**
     * The same dictionary encodes and decodes messages for both the exchange side and the client
     * side.
     */
    private final Dictionary dictionary = new Dictionary(SETTINGS + "/eti_Derivatives.xml");
    private final FieldFactory ff = new FieldFactory(dictionary);

    @Test(timeout = 60000)
    public void serverLogsOnAndAcceptsPlatformClient() throws Exception {
        // Both exchange listeners are bound before the server starts, so the server's gateway
        // connect finds one already listening.
        ServerSocketChannel gateway = listen();
        ServerSocketChannel session = listen();
        // freePort returns a port whose probe socket is already closed, leaving the port for the
        // server to bind.
        int acceptPort = freePort();
        int localPort = freePort();
        File dir = Files.createTempDirectory("etiomsserver").toFile();
        // Every settings file is copied, with the three port lines replaced; (?m) makes ^ and $
        // match at each line.
        for (File file : new File(SETTINGS).listFiles()) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                    .replaceAll("(?m)^SocketConnectPort=.*$", "SocketConnectPort=" + gateway.socket().getLocalPort())
                    .replaceAll("(?m)^SocketAcceptPort=.*$", "SocketAcceptPort=" + acceptPort)
                    .replaceAll("(?m)^SocketLocalPort=.*$", "SocketLocalPort=" + localPort);
            Files.write(new File(dir, file.getName()).toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        // The child runs on the same Java installation and class path as the test.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The copied settings folder is the server's working directory, and all its output goes to
        // out.log there, which the test polls below.
        Process server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), ETIOmsServer.class.getName())
                .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.log")).start();
        try {
            // the exchange side: gateway request, then session logon on the address it hands out
            try (SocketChannel gw = gateway.accept()) {
                Group request = exchangeIn(gw).read(true);
                assertEquals("GatewayRequest", dictionary.getMessageSchema(request.getKey()).name);
                assertEquals(Long.valueOf(10001), ff.getLong(request, "PartyIDSessionID"));
                exchangeOut(gw).send(gatewayResponse(request, session.socket().getLocalPort()));
            }
            // This channel stays open through the client part, because the forwarded user logon
            // arrives on it; it is closed after the client part.
            SocketChannel eurex = session.accept();
            Group logon = exchangeIn(eurex).read(true);
            assertEquals("LogonRequest", dictionary.getMessageSchema(logon.getKey()).name);
            assertEquals("session-password", ff.getString(logon, "Password"));
            Group logonResponse = response("LogonResponse", logon);
            // HeartBtInt and TradSesMode are added on top of the common fields that response fills
            // in.
            logonResponse.add(ff.create("HeartBtInt", 30000L));
            logonResponse.add(ff.createEnum("TradSesMode", "Simulated"));
            exchangeOut(eurex).send(logonResponse);

            File log = new File(dir, "out.log");
            // This loop has no limit of its own; the 60 second test timeout ends a run whose
            // server never logs in.
            while (!new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("Logged in sessionID")) {
                Thread.sleep(100);
            }

            // a platform client: gateway phase on the accept port, session and user logon on the
            // port the server hands out
            Group clientLogon;
            InetSocketAddress sessionAddress;
            // connect retries for up to 30 seconds, because the server may not yet be listening on
            // its accept port.
            try (SocketChannel client = connect(acceptPort, 30)) {
                Group gatewayRequest = ff.createMessage("GatewayRequest");
                gatewayRequest.add(ff.create("MsgSeqNum", 1L));
                gatewayRequest.add(ff.create("PartyIDSessionID", 10001L));
                gatewayRequest.add(ff.create("DefaultCstmApplVerID", "2.5"));
                gatewayRequest.add(ff.create("Password", "session-password"));
                // The client side uses the short constructors, while exchangeIn and exchangeOut
                // pass ByteOrder.LITTLE_ENDIAN and false.
                new ETIBinaryFixMessageEncoder("client", dictionary, client).send(gatewayRequest);
                Group gatewayResponse = new ETIBinaryFixMessageDecoder("client", dictionary, client).read(true);
                assertEquals("GatewayResponse", dictionary.getMessageSchema(gatewayResponse.getKey()).name);
                // The server hands out its local port as GatewaySubID, and the client then dials
                // that port on 127.0.0.1.
                assertEquals(Long.valueOf(localPort), ff.getLong(gatewayResponse, "GatewaySubID"));
                sessionAddress = new InetSocketAddress("127.0.0.1", ff.getLong(gatewayResponse, "GatewaySubID").intValue());
            }
            // A second connection to the handed-out port carries both the session logon and the
            // user logon.
            try (SocketChannel client = SocketChannel.open(sessionAddress)) {
                ETIBinaryFixMessageEncoder out = new ETIBinaryFixMessageEncoder("client", dictionary, client);
                ETIBinaryFixMessageDecoder in = new ETIBinaryFixMessageDecoder("client", dictionary, client);
                clientLogon = ff.createMessage("LogonRequest");
                clientLogon.add(ff.create("MsgSeqNum", 1L));
                clientLogon.add(ff.create("HeartBtInt", 30000L));
                clientLogon.add(ff.create("PartyIDSessionID", 10001L));
                clientLogon.add(ff.create("Password", "session-password"));
                out.send(clientLogon);
                Group echoed = in.read(true);
                assertEquals("LogonResponse", dictionary.getMessageSchema(echoed.getKey()).name);
                // Simulated is the TradSesMode that the exchange side put in its own LogonResponse
                // above.
                assertEquals("Simulated", ff.getEnum(echoed, "TradSesMode"));

                Group userLogon = ff.createMessage("UserLoginRequest");
                userLogon.add(ff.create("MsgSeqNum", 2L));
                userLogon.add(ff.create("Username", 1234L));
                userLogon.add(ff.create("Password", "user-password"));
                out.send(userLogon);

                // the server logs the user on at the exchange and relays the exchange's answer
                Group forwarded = readSkippingHeartbeats(exchangeIn(eurex));
                assertEquals("UserLoginRequest", dictionary.getMessageSchema(forwarded.getKey()).name);
                assertEquals(Long.valueOf(1234), ff.getLong(forwarded, "Username"));
                // response copies the forwarded request's MsgSeqNum into the answer.
                exchangeOut(eurex).send(response("UserLoginResponse", forwarded));
                Group relayed = readSkippingHeartbeats(in);
                assertNotNull(relayed);
                assertEquals("UserLoginResponse", dictionary.getMessageSchema(relayed.getKey()).name);
            }
            eurex.close();
        } catch (AssertionError | Exception e) {
            throw new AssertionError(e + "\n" + new String(Files.readAllBytes(new File(dir, "out.log").toPath()), StandardCharsets.UTF_8), e);
        } finally {
            // The process is ended and awaited before its folder is removed.
            server.destroy();
            server.waitFor();
            gateway.close();
            session.close();
            // Only plain files are deleted, so dir.delete succeeds only if the settings copy holds
            // no subfolders.
            for (File file : dir.listFiles()) {
                file.delete();
            }
            dir.delete();
        }
    }

    /**
     * Returns the first message whose schema name does not start with Heartbeat, or null as soon
     * as read returns null.
     */
    private Group readSkippingHeartbeats(ETIBinaryFixMessageDecoder in) throws Exception {
        Group message;
        do {
            message = in.read(true);
        } while (message != null && dictionary.getMessageSchema(message.getKey()).name.startsWith("Heartbeat"));
        return message;
    }

    private Group gatewayResponse(Group request, int sessionPort) {
        Group response = response("GatewayResponse", request);
        long loopback = 0x7f000001L;
        response.add(ff.create("GatewayID", loopback));
        response.add(ff.create("GatewaySubID", (long) sessionPort));
        response.add(ff.create("SecondaryGatewayID", loopback));
        response.add(ff.create("SecondaryGatewaySubID", (long) sessionPort));
        response.add(ff.create("SessionMode", 1));
        response.add(ff.createEnum("TradSesMode", "Simulated"));
        return response;
    }

    /**
     * Builds a named message with the current time as RequestTime and SendingTime, copies the
     * request's MsgSeqNum, and sets LastFragment to 1.
     */
    private Group response(String name, Group request) {
        Group response = ff.createMessage(name);
        Date now = new Date();
        response.add(ff.create("RequestTime", now));
        response.add(ff.create("SendingTime", now));
        response.add(ff.create("MsgSeqNum", ff.getLong(request, "MsgSeqNum")));
        response.add(ff.create("LastFragment", 1));
        return response;
    }

    /**
     * The exchange side decodes with explicit little-endian order and false as the last argument;
     * exchangeOut below does the same for encoding.
     */
    private ETIBinaryFixMessageDecoder exchangeIn(SocketChannel socket) {
        return new ETIBinaryFixMessageDecoder("eurex", dictionary, socket, ByteOrder.LITTLE_ENDIAN, false);
    }

    private ETIBinaryFixMessageEncoder exchangeOut(SocketChannel socket) {
        return new ETIBinaryFixMessageEncoder("eurex", dictionary, socket, ByteOrder.LITTLE_ENDIAN, false);
    }

    /**
     * Port 0 lets the operating system pick a free port on the loopback address.
     */
    private static ServerSocketChannel listen() throws Exception {
        ServerSocketChannel channel = ServerSocketChannel.open();
        channel.socket().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        return channel;
    }

    private static int freePort() throws Exception {
        try (ServerSocketChannel channel = listen()) {
            return channel.socket().getLocalPort();
        }
    }

    /**
     * Retries every 200 ms on IOException until the deadline has passed, then rethrows the last
     * failure.
     */
    private static SocketChannel connect(int port, int timeoutSeconds) throws Exception {
        // The 1000L widens the multiplication to long.
        long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
        while (true) {
            try {
                return SocketChannel.open(new InetSocketAddress("127.0.0.1", port));
            } catch (java.io.IOException notYet) {
                if (System.currentTimeMillis() > end) {
                    throw notYet;
                }
                Thread.sleep(200);
            }
        }
    }
}
