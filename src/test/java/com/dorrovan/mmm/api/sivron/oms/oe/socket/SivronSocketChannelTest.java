/*
 * Acts as both the gateway and an agent around the SivronSocketChannel singleton. The test listens
 * as the gateway on an ephemeral loopback port and points the channel at it and at a free local
 * port through GlobalProperties. It then connects as an agent and sends a 190-byte new-order
 * request. It expects the channel to report the session and bank to a registered listener, keep
 * the session in its static field, and forward the request bytes unchanged.
 */
package com.dorrovan.mmm.api.sivron.oms.oe.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SivronSocketChannelTest {

	@Test(timeout = 20000)
	public void firstAgentRequestGivesSessionAndBankAndIsRelayed() throws Exception {
		ServerSocket gateway = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int localPort;
		// Binding port 0 and closing at once yields a port number that was free, for the channel's
		// local listener.
		try (ServerSocket free = new ServerSocket(0)) {
			localPort = free.getLocalPort();
		}
		GlobalProperties.getInstance().getProperties().put("sivrongatewayip", "127.0.0.1");
		GlobalProperties.getInstance().getProperties().put("sivrongatewayport", String.valueOf(gateway.getLocalPort()));
		GlobalProperties.getInstance().getProperties().put("sivronlocalport", String.valueOf(localPort));

		// With capacity one, add throws IllegalStateException if a second initialization arrives
		// before the first is polled.
		final BlockingQueue<String> sessions = new ArrayBlockingQueue<String>(1);
		SivronSocketChannel channel = SivronSocketChannel.getInstance();
		channel.registerListener(new SivronSocketListener() {
			@Override
			public void socketInitialized(String sessionId, String bankId) {
				sessions.add(sessionId + "/" + bankId);
			}

			@Override
			public void orderRejected(String orderGeneratedId, String rejectCode) {
			}
		});
		try {
			Socket gatewaySide = gateway.accept();
			byte[] request = String.format("%-190s", "00190REQST    063805          MTF1001001TU1234  N06380501234567890081003444B00000000000100000002000000000LMT   00000000000000000000000000000017JC005J1      000000000 110 PS2000     1").getBytes();
			Socket agent = new Socket(InetAddress.getLoopbackAddress(), localPort);
			agent.getOutputStream().write(request);
			agent.getOutputStream().flush();

			assertEquals("17JC/MTF", sessions.poll(10, TimeUnit.SECONDS));
			assertEquals("17JC", SivronSocketChannel.sessionId);
			byte[] relayed = new byte[request.length];
			new DataInputStream(gatewaySide.getInputStream()).readFully(relayed);
			assertArrayEquals(request, relayed);
			agent.close();
		} finally {
			channel.disconnectAll();
			gateway.close();
		}
	}
}
