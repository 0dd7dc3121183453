/*
 * Records one feed to disk. A task loop receives each datagram through a blocking or non-blocking
 * socket and prefixes it with a 12-byte record of timestamp and length. It then either writes both
 * straight to the file channel or copies them into one of two alternating buffers, each with a
 * flag marking it ready to save. When the loop ends while still connected, the feed is
 * disconnected and handed to FeedReconnect.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.recorder;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.RecorderFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.LatencyStat;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.net.DatagramPacket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.log4j.Logger;

public class MDP3RecorderFeed extends RecorderFeed {
	protected static final Logger log = Logger.getLogger(MDP3RecorderFeed.class);
	LatencyStat latencyStat;

	boolean useLatencyStat = GlobalProperties.getInstance().getUseLatencyStat();
	boolean useAsyncLogging = GlobalProperties.getInstance().getUseAssyncLogging();
	final long startMilliTime = (System.currentTimeMillis() * 1000); // in Microseconds
	/**
	 * Together with startMilliTime this gives a microsecond wall-clock estimate: the start time
	 * plus the elapsed nanoseconds divided by 1000.
	 */
	final long startNanoTime = System.nanoTime();

	/**
	 * The datagram wraps this buffer's backing array, so blocking receives land directly in it,
	 * and at most 16384 bytes per packet are kept.
	 */
	ByteBuffer buffer = ByteBuffer.allocate(16*1024);
	/**
	 * Holds one record prefix: an 8-byte timestamp followed by a 4-byte payload length.
	 */
	ByteBuffer packetInfo = ByteBuffer.allocate(12);
	/**
	 * 12 + 16384 = 16396 bytes, the largest record a single packet can produce.
	 */
	int maxSizeOfOnePacket = packetInfo.limit()+ buffer.limit();
	DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
	
	public MDP3RecorderFeed(String name, FeedProperties prop, FeedDesc feed, String network) {
		super(name, prop, feed, network);
		if (useAsyncLogging) {
			// Each async buffer holds 1024 of the largest records, 1024 × 16396 = 16,789,504
			// bytes.
			target[0] = ByteBuffer.allocate((1024 * maxSizeOfOnePacket));
			target[1] = ByteBuffer.allocate((1024 * maxSizeOfOnePacket));
		}

		recordFeedTask = new MDP3RecordFeedTask(name);
		if (useLatencyStat) latencyStat = new LatencyStat(feed.address, feed.port, 10000);
	}



	protected class MDP3RecordFeedTask extends RecorderFeed.RecordFeedTask {

		public MDP3RecordFeedTask(String name) {
			super(name);
		}

		@Override
		public void run() {
			FeedReconnect reconnectManager = new FeedReconnect(prop);

			// The finally block reads connected to decide whether to disconnect and reconnect.
			connected = true;
			try {
				if (!useNonBlockingSocket)
					log.info("Starting to listen to " + name + " - " + group.getHostName() + " / " + group.getPort() + " / " + network);
				else log.info("Starting to listen to " + name + " - " + nonBlockingGroup.toString() + " / " + network);
				// Nanosecond timestamps are used only for delta feeds with server nano time
				// enabled; all other feeds record milliseconds.
				boolean useNanoTime = FeedType.Delta.equals(feed.type) && GlobalProperties.getInstance().useServerTimeNano();
				if (useNanoTime) {
					saveNanosAndMillisToFile();
				} else {
					if (!useNonBlockingSocket)
						log.info("Initializing recording of " + name + " - " + group.getHostName() + " / " + group.getPort() + " / " + network + " at milli time " + System.currentTimeMillis());
					else
						log.info("Initializing recording of " + name + " - " + nonBlockingGroup.toString() + " / " + network + " at milli time " + System.currentTimeMillis());
				}
				// Only the latency read below depends on this byte order, since the payload is
				// copied byte for byte.
				if (useLatencyStat) buffer.order(ByteOrder.LITTLE_ENDIAN);
				boolean toContinue;
				if (!useNonBlockingSocket) toContinue = !socket.isClosed();
				else toContinue = nonBlockingSocket.isOpen();

				if (useAsyncLogging) {
					// Each run starts filling buffer 0, with neither buffer marked for saving.
					indexByteBuffer = 0;
					isBufferReadyToSaveToDisk[0] = 0;
					isBufferReadyToSaveToDisk[1] = 0;
				}

				while (connected && toContinue) {
					buffer.clear();
					if (!useNonBlockingSocket) {
						socket.receive(packet);
						// Limiting to the received length makes the write and copy below cover
						// only this packet.
						buffer.limit(packet.getLength());
					} else {
						SocketAddress address = nonBlockingSocket.receive(buffer);
						// A null address means nothing was received, so the loop polls again
						// without writing a record.
						if (address != null) buffer.flip();
						else continue;
					}

					packetInfo.clear();
					// packetInfo keeps ByteBuffer's default big-endian order, so each record is an
					// 8-byte timestamp, then a 4-byte length, then the payload.
					packetInfo.putLong(useNanoTime ? System.nanoTime() : System.currentTimeMillis());
					packetInfo.putInt(buffer.limit());
					packetInfo.flip();

					if (!useAsyncLogging) {
						//old logging					
						bfw.bc.write(packetInfo);
						bfw.bc.write(buffer);
					}
					else {

						//new buffered logging
						int lengthToCopy ;
						// When the record does not fit, the current buffer is marked for saving
						// and the other one is used. If that one is still marked, it has not yet
						// been written out, and a fatal message is reported.
						if (target[indexByteBuffer].remaining() < (packetInfo.limit()+ buffer.limit())) {
							isBufferReadyToSaveToDisk[indexByteBuffer] = 1;
							indexByteBuffer = (1 - indexByteBuffer);
							if (isBufferReadyToSaveToDisk[indexByteBuffer] == 1) {
								PlatformUIUtils.reportFatalMsg("Recorder can not save to buffer. Saver thread has not finished writing to disk");
							}
						}
						if (target[indexByteBuffer].remaining() > (packetInfo.limit() + buffer.limit())) {
							//copy packetinfo to buffer
							lengthToCopy = packetInfo.limit();						
							// Copies go straight into the backing array at the current position,
							// which is then advanced by hand; a 1000-byte packet advances it by 12
							// and then by 1000.
							System.arraycopy(packetInfo.array(), 0, target[indexByteBuffer].array(), target[indexByteBuffer].position(), lengthToCopy);
							int newPosition = target[indexByteBuffer].position() + lengthToCopy;
							target[indexByteBuffer].position(newPosition);

							//copy packet to buffer
							lengthToCopy = buffer.limit();
							System.arraycopy(buffer.array(), 0, target[indexByteBuffer].array(), target[indexByteBuffer].position(), lengthToCopy);
							newPosition = target[indexByteBuffer].position() + lengthToCopy;
							target[indexByteBuffer].position(newPosition);
						}
						else {
							PlatformUIUtils.reportFatalMsg("Recorder can not save to buffer. packet size "+(packetInfo.limit()+ buffer.limit())+" too large than buffer remaining "+target[indexByteBuffer].remaining());
						}
					}

					if (useLatencyStat) {
						buffer.position(0);
						buffer.getInt(0);
						// The long at byte offset 4 of the payload is read little-endian as a
						// sending time in nanoseconds and compared in microseconds with the clock
						// estimate.
						long sendingTime = buffer.getLong(4);
						long sendingTimeMicro = sendingTime/1000;
						long currentTimeMicro = ((System.nanoTime() - startNanoTime) / 1000) + startMilliTime;

						// The difference is narrowed to int before it is added as a sample.
						int diff = (int)(currentTimeMicro-sendingTimeMicro);
						latencyStat.add_sample(diff);
					}

					if (!useNonBlockingSocket)
						toContinue = !socket.isClosed();
					else toContinue = nonBlockingSocket.isOpen();

				}

				if (useAsyncLogging) {
					log.info("exit main loop. notifying other thread to save buffer to file");
					// Marks the partly filled current buffer so that its remaining records are
					// saved too.
					isBufferReadyToSaveToDisk[indexByteBuffer] = 1;
				}


			} catch (Exception e) {
				log.error(e,e);
				if (!useNonBlockingSocket)
					PlatformEnvironment.getInstance().dispatchRecoverableMessage(MDP3RecorderFeed.this.getName() + " - "+ group.getHostName() + " / " + group.getPort() + " : Exception in parse caused it to disconnect. See log for details.");
				else
					PlatformEnvironment.getInstance().dispatchRecoverableMessage(MDP3RecorderFeed.this.getName() + " - "+ nonBlockingGroup.toString() + " : Exception in parse caused it to disconnect. See log for details.");
			} finally {
				// The feed is disconnected and handed to FeedReconnect only when connected is
				// still true; a failed disconnect is logged and the reconnect still happens.
				boolean wanted2KeepReading = connected;
				if (wanted2KeepReading) {
					try {
						MDP3RecorderFeed.this.disconnect();
					} catch (Exception e) {
						log.error(e,e);
					}
					reconnectManager.reconnect(MDP3RecorderFeed.this);
				}
			}
		}

	}
	
}
