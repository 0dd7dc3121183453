/*
 * Feeds AbstractFeed's main-stream processing from an in-memory list in which Integers are packets
 * carrying their sequence number and Strings are the messages inside them. ListFeed runs a
 * ParseFeedTask loop on the calling thread, with single-feed mode on and parsing kept on that same
 * thread. Its cache jobs run 200 ms late on threads of their own. The test drops packet 2 and
 * checks that the messages of packets 1 and 3 still reach the parser, in order.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed;

import static org.junit.Assert.assertEquals;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class AbstractFeedTest {

	/** Packets are Integers (their sequence number), messages are Strings. */
	static class ListFeed extends AbstractFeed {
		final LinkedList<Object> stream;
		boolean connected = true;

		ListFeed(Parser parser, Object... stream) {
			// The two overrides fix single-feed mode and inline parsing whatever
			// singleFeed.properties holds for them.
			super(parser, null, new FeedProperties("singleFeed.properties") {
				@Override public boolean isSingleFeed() { return true; }
				@Override public boolean useSeparateThreadForMessageParsing() { return false; }
			});
			this.stream = new LinkedList<Object>(Arrays.asList(stream));
			// a busy cache thread: its writes become visible a little later
			saveToCache = r -> new Thread(() -> {
				try { Thread.sleep(200); } catch (InterruptedException e) { }
				r.run();
			}).start();
		}

		void runMain() throws Exception {
			ParseFeedTask task = new ParseFeedTask(true) {
				@Override protected void initialize() { }
				@Override protected Object readNext() {
					// connected turns false on the read that finds the list empty, which ends
					// runMain's loop right after that read, so the null that poll returns is never
					// processed.
					connected = !stream.isEmpty();
					return stream.poll();
				}
				@Override protected void close() { }
				@Override protected boolean isPacket(Object message) { return message instanceof Integer; }
				@Override protected boolean isPacketRelevant(Object message) { return true; }
				@Override protected void handlePacket(Object packet, String ipAndPort) { }
			};
			// The first message is read before the loop, because processMessageMainStream takes
			// the current message and returns the one to handle next.
			Object message = task.readNext();
			while (isConnected()) {
				message = task.processMessageMainStream(message);
			}
		}

		@Override protected FeedReconnect createReconnectionManager() { return null; }
		@Override protected long getExchangeTime(Object message) { return 0; }
		@Override protected long getExchangeTimeNanos(Object message) { return 0; }
		/**
		 * The sequence number is the Integer packet itself, so the stream 1, a, 3, c shows a jump
		 * from 1 to 3.
		 */
		@Override protected int getPacketSeqNum(Object message) { return (Integer) message; }
		@Override public void connect() { }
		@Override public boolean shouldReconnect() { return false; }
		@Override public boolean isConnected() { return connected; }
		@Override public void disconnect() { connected = false; }
		@Override public String getName() { return "list"; }
	}

	@Test
	public void packetAfterAGapIsStillHandled() throws Exception {
		List<Object> parsed = new ArrayList<Object>();
		Parser parser = new Parser() {
			@Override public void registerFeed(Feed feed) { }
			@Override public void setPacket(Object packet, String feedName) { }
			@Override public void parse(Object message) { parsed.add(message); }
			@Override public void packetDone() { }
			// Returning false keeps the gap from being reported as missing packets.
			@Override public boolean shouldWarnOnMissingPackets(int expectedSeqNo, int actualSeqNo) { return false; }
		};

		// packet 2 is lost on the single stream
		new ListFeed(parser, 1, "a", 3, "c").runMain();

		// Both messages arriving, in order, shows that the gap after packet 1 did not make the
		// feed drop packet 3 or its message.
		assertEquals(Arrays.asList("a", "c"), parsed);
	}
}
