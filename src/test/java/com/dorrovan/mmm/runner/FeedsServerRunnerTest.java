/*
 * Starts a FeedsServer process with its FIX acceptor, snapshot and market ports moved to free
 * loopback ports, and logs a FIX client on to it. The client asks for the securities of product 11
 * and checks that the first definition and the first snapshot datagram both carry security id
 * 629014. The snapshot socket is bound to an ephemeral loopback port before the process starts,
 * and that port is passed in through the overrides, so datagrams sent from start-up are caught.
 */
package com.dorrovan.mmm.runner;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.openfast.MessageInputStream;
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

public class FeedsServerRunnerTest {

    /** TEVA's product (pegasus id) and its stock in the shipped SavedData/marketManager.db4. */
    private static final int TEVA_PRODUCT = 11;
    private static final String TEVA_STOCK_ID = "629014";

    @Test(timeout = 120000)
    public void securityListAndSnapshotNameShippedStock() throws Exception {
        int port = MainRunnerProcess.freePort();
        // Port 0 lets the system choose a free port, read back with getLocalPort.
        try (DatagramSocket snapshots = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
            // If no datagram arrives within 30 seconds, receive throws and the test fails.
            snapshots.setSoTimeout(30000);
            Map<String, String> overrides = new HashMap<String, String>();
            overrides.put("SocketAcceptPort", String.valueOf(port));
            overrides.put("snapshotPort", String.valueOf(snapshots.getLocalPort()));
            overrides.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
            try (MainRunnerProcess runner = new MainRunnerProcess("FeedsServer", overrides);
                 MainRunnerProcess.FixClient client = new MainRunnerProcess.FixClient(port, "FEEDS_CLIENT", "FEEDS_SERVER")) {
                // The runner's log tail is the failure message, so a failed logon shows what the
                // process printed.
                assertTrue(runner.logTail(), client.awaitLogon(60));

                SecurityDefinitionRequest request = new SecurityDefinitionRequest();
                request.set(new SecurityReqID("1"));
                request.set(new SecurityRequestType(SecurityRequestType.REQUEST_LIST_SECURITIES));
                request.set(new Product(TEVA_PRODUCT));
                client.send(request);
                Message definition = client.receive("d", 20);
                assertNotNull(runner.logTail(), definition);
                assertEquals(TEVA_STOCK_ID, definition.getString(SecurityID.FIELD));

                byte[] buffer = new byte[4096];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                // Only the first datagram is checked.
                snapshots.receive(packet);
                MessageInputStream in = new MessageInputStream(new ByteArrayInputStream(buffer, 0, packet.getLength()));
                for (MessageTemplate template : new XMLMessageTemplateLoader().load(new FileInputStream("settings/FeedsServer/BarakFastTemplates.xml"))) {
                    in.registerTemplate(Integer.parseInt(template.getId()), template);
                }
                // The first message is skipped; the second must name the stock.
                in.readMessage(); // packet header
                assertEquals(TEVA_STOCK_ID, in.readMessage().getString("SecurityID"));
            }
        }
    }
}
