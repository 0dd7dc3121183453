package com.dorrovan.mmm.api.sivron.feedhandler.k300.server;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import org.junit.Test;

public class K300DataDistributorProviderTest {

	@Test(timeout = 20000)
	public void aFifteenCharacterAddressReachesTheClientWhole() throws Exception {
		// The provider's threads never end; started from a daemon thread they are daemons too. A
		// provider already bound to port 111 in this JVM only logs the failed bind.
		Thread starter = new Thread() {
			@Override
			public void run() {
				new K300DataDistributorProvider();
			}
		};
		starter.setDaemon(true);
		starter.start();
		starter.join();

		// All of 127.0.0.0/8 is loopback, so the provider answers with this 15-character address.
		Socket client = new Socket("127.100.100.100", 111);
		try {
			client.setSoTimeout(5000);
			new DataOutputStream(client.getOutputStream()).writeInt(K300DataDistributor.dataDistributorPort);
			byte[] reply = new byte[20];
			new DataInputStream(client.getInputStream()).readFully(reply);

			// Parsed as K300LiveWithDistributorFeed parses it.
			String addressAndPort = new String(reply);
			assertEquals("127.100.100.100", addressAndPort.substring(0,15).trim());
			assertEquals(K300DataDistributor.dataDistributorPort, Integer.parseInt(addressAndPort.substring(15)));
		} finally {
			client.close();
		}
	}
}
