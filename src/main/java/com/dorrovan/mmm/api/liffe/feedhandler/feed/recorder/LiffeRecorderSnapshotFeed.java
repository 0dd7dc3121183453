/*
 * Records raw snapshot multicast packets to a file and does not parse them. It reuses the live
 * snapshot feed's connection handling, but initFeedTask returns a task that copies each received
 * datagram into the buffered file channel. When reading stops while the feed is still marked
 * connected, the task disconnects and asks FeedReconnect to reconnect this feed.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.feed.recorder;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeAbstractFeed;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeFeedDesc;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.live.LiffeLiveSnapshotFeed;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeProperties;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeTemplatesProvider;
import com.dorrovan.mmm.utils.BufferedFileWrapper;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;

public class LiffeRecorderSnapshotFeed extends LiffeLiveSnapshotFeed {
	private final BufferedFileWrapper bfw;

	public LiffeRecorderSnapshotFeed(String name, LiffeTemplatesProvider templatesProvider, Parser msgParser, LiffeFeedDesc feedDescA,
			LiffeFeedDesc feedDescB, BufferedFileWrapper bfw) {
		super(name, templatesProvider, msgParser, feedDescA, feedDescB, false, null);
		this.bfw = bfw;
	}

	@Override
	protected LiffeAbstractFeed.LiffeParseFeedTask initFeedTask(boolean isMain) {
		return new RecordSnapshotFeedTask(isMain);
	}

	private class RecordSnapshotFeedTask extends LiffeAbstractFeed.LiffeParseFeedTask {
		private RecordSnapshotFeedTask(boolean isMain) {
			super(isMain);
		}

		@Override
		public void run() {
			FeedReconnect reconnectManager = new FeedReconnect(LiffeProperties.instance);

			connected = true;
			try {
				log.info("Starting to listen to " + name + " - " + mgmt.getHostName() + " / " + mgmt.getPort());
				// One 256 KiB buffer is reused for every packet; clear followed by limit to the
				// packet length makes the write copy only the bytes received, so a 1400-byte
				// datagram writes positions 0 to 1399.
				ByteBuffer buffer = ByteBuffer.allocate(262144);
				MulticastSocket socket = isMain ? getLiveHelper().getMainSocket() : getLiveHelper().getBackupSocket();
				while (connected && !socket.isClosed()) {
					buffer.clear();
					DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
					socket.receive(packet);
					buffer.limit(packet.getLength());
					bfw.bc.write(buffer);
					// Flushing after each packet keeps the file up to date with every datagram as
					// it arrives.
					bfw.bc.flush();
				}

			} catch (Exception e) {
				log.error(e, e);
				PlatformEnvironment.getInstance().dispatchRecoverableMessage(
						"EMDI - " + mgmt.getHostName() + " / " + mgmt.getPort() + " : "
								+ "Exception in parse caused it to disconnect. See log for details.");
			} finally {
				// connected is read before disconnect runs, so a reconnect is attempted only when
				// the loop ended without connected being cleared, as after an exception or a
				// closed socket.
				boolean wanted2KeepReading = connected;
				if (wanted2KeepReading) {
					try {
						disconnect();
					} catch (Exception e) {
						log.error(e, e);
					}
					reconnectManager.reconnect(LiffeRecorderSnapshotFeed.this);
				}
			}
		}
	}
}
