/*
 * Plays an IB gateway on a loopback socket in a background thread. It reads the client's handshake
 * and answers with a server version and a time. It then answers the contract details request for
 * request 7 with error code 200. The test checks that IBAgent counts the request as unfinished
 * right after sending it, and stops counting it within 10 seconds of the error.
 */
package com.dorrovan.mmm.api.ib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrovan.mmm.api.ib.api.IBContract;
import com.dorrovan.mmm.modules.ui.LoginDataExt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class IBAgentTest {

	/**
	 * A frame is a 4-byte big-endian length followed by the fields, each ended by a NUL byte; for
	 * example, fields "100" and "x" give the payload "100\0x\0" with length 6.
	 */
	private static void writeFrame(DataOutputStream out, String... fields) throws Exception {
		byte[] payload = (String.join("\0", fields) + "\0").getBytes(StandardCharsets.UTF_8);
		out.writeInt(payload.length);
		out.write(payload);
		out.flush();
	}

	/**
	 * Skips one frame by reading its length and then exactly that many bytes.
	 */
	private static void readFrame(DataInputStream in) throws Exception {
		in.readFully(new byte[in.readInt()]);
	}

	@Test(timeout = 30000)
	public void aContractRequestAnsweredWithAnErrorNoLongerCountsAsOutstanding() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			IBAgent agent = new IBTradingConnection(null).getIbAgent();
			Thread gateway = new Thread(() -> {
				try (Socket socket = server.accept()) {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					DataOutputStream out = new DataOutputStream(socket.getOutputStream());
					in.readFully(new byte[4]); // "API\0"
					readFrame(in);             // client version
					writeFrame(out, "100", "20260101 10:00:00");
					readFrame(in);             // start API
					readFrame(in);             // contract details request
					// the gateway's answer when no contract matches the request
					writeFrame(out, "4", "2", "7", "200", "No security definition has been found for the request");
					// Blocks until the client sends more or closes the socket, so the connection
					// stays open while the agent handles the error.
					in.read();
				} catch (Exception e) {
					// the test fails on the agent's state
				}
			});
			gateway.start();
			// The connect has to finish first, since the gateway thread waits for the start API
			// frame and only then for the request frame.
			assertTrue(agent.connectTODA(new LoginDataExt("127.0.0.1", server.getLocalPort(), 1, "", "", "", "")));

			IBContract contract = new IBContract();
			contract.setM_symbol("NONE");
			agent.reqContractDetails(7, contract);
			assertFalse(agent.isFinishedRegisterAllContracts());

			// The error is handled asynchronously, so its effect is polled every 50 ms for up to
			// 10 seconds.
			long end = System.currentTimeMillis() + 10000;
			while (!agent.isFinishedRegisterAllContracts() && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertTrue(agent.isFinishedRegisterAllContracts());
			agent.disConnectFromDA();
		}
	}
}
