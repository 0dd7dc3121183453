/*
 * Records one multicast group to a file, writing each received datagram right after a FAST-encoded
 * header that carries the time it arrived. The constructor loads the FAST templates from
 * ./ClientRecFastTemplate.xml and registers each with a single encoder under its numeric id. The
 * task's run loop reuses that encoder and one receive buffer for every datagram. If the loop ends
 * while the feed is still flagged connected, the feed disconnects and hands itself to
 * FeedReconnect.
 */
package com.dorrovan.mmm.api.external.feed.client.recorder;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.RecorderFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;
import org.openfast.Context;
import org.openfast.Message;
import org.openfast.codec.FastEncoder;
import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.MessageTemplateLoader;
import org.openfast.template.loader.XMLMessageTemplateLoader;

public class ClientRecorderFeed extends RecorderFeed {

	protected static final Logger log = Logger.getLogger(ClientRecorderFeed.class);

	/**
	 * Loaded once per feed; templates[0] is the template used for every timestamp header.
	 */
	private final MessageTemplate[] templates;
	private final FastEncoder fastEncoder;

	public ClientRecorderFeed(String name, FeedProperties prop, FeedDesc feed, String network) {
		super(name, prop, feed, network);
		// Installs the client task as the recording task, so its run loop is the one that records.
		recordFeedTask = new ClientRecorderFeedTask(name);
		templates = loadTemplates();
		fastEncoder = new FastEncoder(new Context());
		for (final MessageTemplate template : templates) {
			// Each template id must parse as an integer, or the constructor throws
			// NumberFormatException.
			fastEncoder.registerTemplate(Integer.parseInt(template.getId()), template);
		}
	}

	protected class ClientRecorderFeedTask extends RecorderFeed.RecordFeedTask {

		public ClientRecorderFeedTask(String name) {
			super(name);
		}

		@Override
		public void run() {
			FeedReconnect reconnectManager = new FeedReconnect(prop);
			// Set before the loop starts; the finally block reads it to tell an unexpected end of
			// the loop from a requested one.
			connected = true;
			Message message;
			try {
				log.info("Starting to listen to " + name + " - " + group.getHostName() + " / " + group.getPort()
						+ " / " + network);
				// Nanosecond timestamps are used only for Delta feeds when useServerTimeNano is
				// on; otherwise headers hold milliseconds and the start time is logged.
				boolean useNanoTime = FeedType.Delta.equals(feed.type) && GlobalProperties.getInstance().useServerTimeNano(); 
				if (useNanoTime) {
					saveNanosAndMillisToFile();
				} else {
					log.info("Initializing recording of " + name + " - " + group.getHostName() + " / "
							+ group.getPort() + " / " + network + " with milli time " + System.currentTimeMillis());

				}

				// One 262144-byte buffer is reused for every datagram, and its backing array is
				// what each packet fills.
				ByteBuffer buffer = ByteBuffer.allocate(262144);
				while (connected && !(socket.isClosed())) {
					buffer.clear();
					DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
					socket.receive(packet);
					// Limiting to the packet length means only the bytes actually received are
					// written out.
					buffer.limit(packet.getLength());
					// Resetting before each header means it is encoded without FAST context left
					// over from earlier messages.
					fastEncoder.reset();
					message = encodeTimeStampHeader(useNanoTime);
					ByteBuffer buf = ByteBuffer.wrap(fastEncoder.encode(message));
					// The header and then the raw datagram go to the same channel in this order,
					// so every record starts with its timestamp.
					bfw.bc.write(buf);
					bfw.bc.write(buffer);
				}

			} catch (Exception e) {
				log.error(e, e);
				PlatformEnvironment.getInstance().dispatchRecoverableMessage(
						ClientRecorderFeed.this.getName() + " - " + group.getHostName() + " / " + group.getPort()
								+ " : Exception in parse caused it to disconnect. See log for details.");
			} finally {
				// if reading was still wanted, the loop ended unexpectedly: disconnect and reconnect
				boolean wanted2KeepReading = connected;
				if (wanted2KeepReading) {
					try {
						// disconnect the socket
						disconnect();
					} catch (Exception e) {
						log.error(e, e);
					}
					reconnectManager.reconnect(ClientRecorderFeed.this);
				}
			}
		}
	}

	/**
	 * Any failure, including a missing file, is rethrown as a fatal PlatformException, so
	 * constructing the feed fails.
	 */
	private static MessageTemplate[] loadTemplates() {
		final String templatesFilePath = "./ClientRecFastTemplate" + ".xml";
		try {
			final InputStream templateSource = new FileInputStream("./ClientRecFastTemplate" + ".xml");
			final MessageTemplateLoader templateLoader = new XMLMessageTemplateLoader();
			return templateLoader.load(templateSource);

		} catch (final Exception ex) {
			throw new PlatformException("Error loading templates file from: " + templatesFilePath, ExceptionSeverity.fatal, ex);
		}
	}

	/**
	 * Stores the timestamp as 8 big-endian bytes in the SendingTime byte vector; a millisecond
	 * value of 1000, for example, becomes 00 00 00 00 00 00 03 E8.
	 */
	private Message encodeTimeStampHeader(boolean useNanoTime) {
		MessageTemplate template = templates[0];
		Message msg = new Message(template);
		long timestamp = useNanoTime ? System.nanoTime() : System.currentTimeMillis();
		final byte[] now = ByteBuffer.allocate(8).putLong(timestamp).array();
		msg.setByteVector("SendingTime", now);
		return msg;
	}

}
