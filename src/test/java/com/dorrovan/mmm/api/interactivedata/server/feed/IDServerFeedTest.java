/*
 * Checks that the thread the feed uses to send to its client ends once that client has gone. A
 * loopback server socket hands an accepted channel to the feed. The test finds the new sender
 * thread by comparing thread sets before and after the first send. It then closes the client, runs
 * the read loop until it ends, sends again, and waits for that thread to finish.
 */
package com.dorrovan.mmm.api.interactivedata.server.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import com.dorrovan.mmm.utils.GlobalProperties;

public class IDServerFeedTest {

	@After
	public void deleteTheFixDataFileTheFeedOpened() {
		// Removes the data file that running the feed leaves in the working directory.
		new File("fixData.db4").delete();
	}

	@Test
	public void sendingThreadEndsWhenTheClientLeaves() throws Exception {
		GlobalProperties.getInstance().setProperty("workOffline", "true");
		try (ServerSocketChannel server = ServerSocketChannel.open()) {
			server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
			SocketChannel client = SocketChannel.open(server.getLocalAddress());
			IDServerFeed feed = new IDServerFeed(server.accept(), null);

			Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
			feed.sendMsgToClientWithThread("5026=1|5001=0", false);
			// Reading the first bytes ensures the send has happened, so its thread already exists
			// when the threads are listed again.
			client.read(ByteBuffer.allocate(64));
			Set<Thread> senders = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
			senders.removeAll(before);
			// Only threads with the default executor pool name prefix are kept, which drops
			// unrelated threads started meanwhile; exactly one new sender thread is expected.
			senders.removeIf(t -> !t.getName().startsWith("pool-"));
			assertEquals(1, senders.size());

			// the client goes away, and the feed's read loop ends with it
			client.close();
			feed.getParseFeedTask().run();
			// This second send comes after the client left; each sender thread found earlier must
			// then end within five seconds.
			feed.sendMsgToClientWithThread("5026=2|5001=0", false);

			for (Thread sender : senders) {
				sender.join(5000);
				assertFalse(sender.getName(), sender.isAlive());
			}
		}
	}
}
