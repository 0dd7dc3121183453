/*
 * Extends the live feed so that what passes through it is written to dump files under ./Recordings
 * named by date: outgoing queries, query replies, the subscribed data stream, and a one-time
 * timestamp file. Subscribed data reaches a static SubscribedDataRecorder, which is passed to the
 * superclass as its parser. Reply and data messages are framed as 0x04 0x20, a 4-byte length, the
 * body without its last byte, then 0x03. Subscribed frames also carry a System.nanoTime prefix.
 * closeFiles closes each file inside nested finally blocks, so a failure on one does not skip the
 * rest.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.feed.recorder;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.util.feed.BufferedByteChannel;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDMessage;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDSubscribedDataParser;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.live.IDLiveFeed;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.FileWrapper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class IDRecorderFeed extends IDLiveFeed {
	
	/**
	 * Computed once when the class loads, so a process running past midnight keeps writing to the
	 * earlier day's files.
	 */
	private final static String dateAddition = DateUtils.getTimeDate("yyyy-MM-dd");
	private final FileWrapper queriesFW = new FileWrapper("./Recordings/" + dateAddition + "_IDFeedQueries.dump", true);
	private final FileWrapper queryRepliesFW = new FileWrapper("./Recordings/" + dateAddition + "_IDFeedQueryReplies.dump", true);
	/**
	 * Reused for each reply, so a frame (size - 1 + 7 bytes) must fit in 2024 bytes.
	 */
	private final ByteBufferWrapper queryRepliesBBW = new ByteBufferWrapper(2024);
	/**
	 * Static because the super(...) argument cannot refer to instance fields; all instances share
	 * this recorder and its file.
	 */
	private final static SubscribedDataRecorder subscribedDataRecorder = new SubscribedDataRecorder();
	
	public IDRecorderFeed() {
		super(subscribedDataRecorder);
	}
	
	protected void auditQuery(ByteBufferWrapper queryBBW) {
		try {
    		// Writes from position 0 up to the buffer's current limit, whatever position the
    		// caller left.
    		queryBBW.bb.position(0);
    		queriesFW.fc.write(queryBBW.bb);
    	} catch (IOException ex) {
    		throw new PlatformException("Error writing to queries file.", ExceptionSeverity.fatal, ex);
    	}
	}
	
	public void auditQueryReply(IDMessage msg) {
		try {
			queryRepliesBBW.bb.clear();
			// Worked number: msg.size 10 gives length field 9, 9 body bytes, and a frame of
			// 1+1+4+9+1 = 16 bytes.
			queryRepliesBBW.bb.put((byte)0x04).put((byte)0x20).putInt(msg.size-1).put(msg.body, 0, msg.size-1).put((byte)0x03);
			// flip limits the write to exactly the bytes just put.
			queryRepliesBBW.bb.flip();
    		queryRepliesFW.fc.write(queryRepliesBBW.bb);
    	} catch (IOException ex) {
    		throw new PlatformException("Error writing to recording file.", ExceptionSeverity.fatal, ex);
    	}
	}
	
	public void closeFiles() throws IOException {
		try {
			queriesFW.fc.close();
		} finally {
			try {
				queryRepliesFW.fc.close();
			} finally {
				subscribedDataRecorder.close();
			}
		}
	}
	
	private static class SubscribedDataRecorder implements IDSubscribedDataParser {

		private final ByteBufferWrapper bbw;
		private final FileWrapper fw;
		private final BufferedByteChannel buffChannel;
		/**
		 * Makes the timestamp beacon get written on the first parsed message only.
		 */
		private boolean timestampPublished = false;
		
		private SubscribedDataRecorder() {
			bbw = new ByteBufferWrapper(2024);
			fw = new FileWrapper("./Recordings/" + dateAddition + "_IDFeedMain.dump", true);
			// Writes are buffered, so close() must flush before the data reaches the file.
			buffChannel = new BufferedByteChannel(fw.fc);
		}
		
		public void parse(IDMessage msg) {
			if(!timestampPublished) {
				timestampPublished = true;
				publishTimestampBeacon();
			}
			try {
				bbw.bb.clear();
				// Adds an 8-byte nanoTime prefix, so a message of size 10 makes a 24-byte frame;
				// it must fit in the 2024-byte buffer.
				bbw.bb.putLong(System.nanoTime()).put((byte)0x04).put((byte)0x20).putInt(msg.size-1).put(msg.body, 0, msg.size-1).put((byte)0x03);
				bbw.bb.flip();
				buffChannel.write(bbw.bb);
	    	} catch (IOException ex) {
	    		throw new PlatformException("Error writing to recording file.", ExceptionSeverity.fatal, ex);
	    	}
		}
		
		private void close() throws IOException {
			try {
				// Flushing in the try and closing in finally keeps buffered frames from being
				// dropped while the channel is still released if flush fails.
				buffChannel.flush();
			} finally {
				buffChannel.close();
			}
		}
		
		private void publishTimestampBeacon() {
			FileWrapper fwTimestamp = null;
			try {
				fwTimestamp = new FileWrapper("./Recordings/" + dateAddition + "_IDFeedTimestamp.dump", false);
				// 23 bytes is the length of the "yyyy-MM-dd HH:mm:ss.SSS" text: 10 + 1 + 12.
				ByteBufferWrapper bbwTimestamp = new ByteBufferWrapper(23);
				String timestampStr = DateUtils.getTimeDate("yyyy-MM-dd HH:mm:ss.SSS");
				// YYYY-MM-DD HH:MM:SS.nnn
				ByteBuffer bb = bbwTimestamp.bb; 
				bb.clear();
				bb.put(timestampStr.getBytes());
				bb.flip();
				fwTimestamp.fc.write(bb);
				fwTimestamp.fc.close();
			} catch (IOException ex) {
	    		throw new PlatformException("Error writing to recording file.", ExceptionSeverity.fatal, ex);
	    	} finally {
	    		if(fwTimestamp != null && fwTimestamp.fc != null) {
	    			try { fwTimestamp.fc.close(); } catch (IOException e) { }
	    		}
	    	}
		}
	}
}
