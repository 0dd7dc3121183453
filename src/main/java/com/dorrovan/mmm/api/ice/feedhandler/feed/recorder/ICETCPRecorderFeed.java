/*
 * Records the ICE fixed-data TCP stream to a file. The feed swaps in its own read task, which
 * reads each message as a 3-byte header followed by a body and skips oversized bodies. A login
 * response marks the feed connected, and the header and body of every other recognised message go
 * to the shared file wrapper. When the loop ends, the task disconnects, closes the channel and
 * reconnects only if reading was not stopped by end of stream.
 */
package com.dorrovan.mmm.api.ice.feedhandler.feed.recorder;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.ice.feedhandler.feed.live.ICETCPFeed;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.ICEFixedDataParser;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageUtil;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICELoginResponse;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICEResponse;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICEProperties;
import com.dorrovan.mmm.utils.BufferedFileWrapper;
import com.dorrovan.mmm.utils.ByteBufferWrapper;

import java.util.Map;

public class ICETCPRecorderFeed extends ICETCPFeed {
	
	/**
	 * Recording file handle supplied by the owning recorder feed; only the read task writes to it.
	 */
	private final BufferedFileWrapper bfw;

	public ICETCPRecorderFeed(FeedType feedType, ICEFixedDataParser msgParser, FeedDesc feedDesc, Map<Integer, TradableType> baseAssetMarketIDs, BufferedFileWrapper bfw) {
		super(feedType, msgParser, feedDesc, baseAssetMarketIDs);
		this.bfw = bfw;
	}
	
	@Override
	protected ICEParseFixedFeedTask initFeedTask() {
		// Replaces the inherited read task with one that writes each received message to the
		// recording file.
		return new ICERecorderParseFixedFeedTask();
	}	
	
	private class ICERecorderParseFixedFeedTask extends ICEParseFixedFeedTask {
		
		@Override
		public void run() {
			final FeedReconnect reconnectManager = new FeedReconnect(ICEProperties.instance);
			
			// Set before the loop and cleared only on end of stream; the finally block checks it
			// to decide whether to reconnect.
			reading = true;
			try {
				log.info("Starting to listen to ICE TCP Feed Server channel");

				// Header: 1 byte message type followed by a 2 byte body length
				ByteBufferWrapper msgHeader = new ByteBufferWrapper(3);
				while(reading && channel.isOpen()) {
					// Clearing resets position and limit so each header fills all 3 bytes from the
					// start.
					msgHeader.bb.clear();
					int headerBytesRead = channel.read(msgHeader.bb);
					while(headerBytesRead > 0 && headerBytesRead < 3) {
						int moreBytesRead = channel.read(msgHeader.bb);
						// For example, reads of 1 then 2 bytes give a total of 3, while a -1 at
						// any point makes the total -1.
						headerBytesRead = moreBytesRead == -1 ? -1 : headerBytesRead + moreBytesRead;
					}
					// A header split across reads is completed; an empty read or end of stream
					// ends the task, and the finally block closes the channel.
					if(headerBytesRead != 3) {
						if(headerBytesRead == -1) {
							reading = false;
							return;
						}
						reportErrorOnMessageSize(headerBytesRead, 3, true);
						return;
					}
					
					msgHeader.bb.flip();
					// The first header byte, taken as a char, is looked up among the known message
					// types.
					char messageType = (char) msgHeader.ba[0];
					final ICEMessageTypes msgType = ICEMessageTypes.getByType(messageType);
					// Reads bytes 1-2 as a big-endian unsigned length.
					int bodyLength = msgHeader.bb.getShort(1) & 0xFFFF;
					// An oversized message has its body read and discarded so the stream stays
					// aligned on the next header.
					if(bodyLength>ICEMessageTypes.MAX_MESSAGE_BODY_LENGTH) {
						log.error("Invalid response, message body length: " + bodyLength + ", over the limit.");
						ByteBufferWrapper skippedBody = new ByteBufferWrapper(bodyLength);
						int skippedBytesRead = readFromChannel(channel, skippedBody.bb, bodyLength);
						if(skippedBytesRead != bodyLength) {
							reportErrorOnMessageSize(skippedBytesRead, bodyLength, false);
							return;
						}
						continue;
					}

					ByteBufferWrapper msgBody = new ByteBufferWrapper(bodyLength);
					msgBody.bb.clear();
					int bodyBytesRead = readFromChannel(channel, msgBody.bb, bodyLength);
					if(bodyBytesRead != bodyLength) {
						reportErrorOnMessageSize(bodyBytesRead, bodyLength, false);
						return;
					}

					// Flipping limits the buffer to the bytes just read, ready to be written out.
					msgBody.bb.flip();
					
					// The response object is used only to classify the message; null means the
					// type is not handled, and the message is skipped without being recorded.
					ICEResponse response = ICEMessageUtil.getResponseByType(msgType, (short) bodyLength);
					if(response == null) {
						log.info("Did not parse TCP response for message type = " + msgType.getId());
						continue;
					}
					// Note the connected event when successfully logged in
					if(response instanceof ICELoginResponse) {
						// A login response is not written to the recording file.
						TCPFeedConnected();
						continue;
					}
					
					// Writes header and body to the recording file
					bfw.bc.write(msgHeader.bb);
					// The header buffer was flipped earlier and read only with absolute gets, so
					// the write above emits all 3 header bytes before the body.
					bfw.bc.flush();
					bfw.bc.write(msgBody.bb);
					bfw.bc.flush();

				}
			} catch (Exception e) {
				log.error(e, e);
			} finally {
				// Captured before disconnect so the reconnect decision reflects why the loop
				// ended: a size error or an exception leaves it true, and end of stream leaves it
				// false.
				boolean wanted2KeepReading = reading;
				try {
					disconnect();
				} catch (Exception e) {
					log.error(e, e);
				}
				closeChannel();
				// Reconnect if reading stopped unexpectedly
				if (wanted2KeepReading && shouldReconnect()) {
					// Reconnects the outer feed instance using the manager created at the start of
					// this run.
					reconnectManager.reconnect(ICETCPRecorderFeed.this);
				}
			}
		}
	}
}
