/*
 * Standalone recorder that writes raw Korea UDP feed traffic to disk. main builds one
 * KoreaLiveUnicastFeed per configured market-data and fix-data group, each with its own
 * MessageRecorder, and schedules the timed shutdowns. It then connects each feed and runs its
 * receive loop on a separate thread. Each MessageRecorder appends to one ".play" file in a
 * directory named by the start date: a 16-byte start header, then for each datagram a 12-byte
 * header followed by the datagram bytes.
 */
package com.dorrovan.mmm.api.korea.feedhandler.recorder;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.korea.feedhandler.util.KoreaLiveUnicastFeed;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.BufferedFileWrapper;
import com.dorrovan.mmm.utils.KoreaGlobalProperties;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class KoreaRecorder {

    private static final Logger log = Logger.getLogger(KoreaRecorder.class);

    public static void main(String[] args) throws Exception {
    	DOMConfigurator.configure("./log4j.xml");
    	KoreaLiveUnicastFeed[] feeds = KoreaLiveUnicastFeed.createFeeds(false, KoreaGlobalProperties.getInstance().getMarketDataIPAndPorts(), new MessageRecorderFactory());
    	KoreaLiveUnicastFeed[] fixFeeds = KoreaLiveUnicastFeed.createFeeds(true, KoreaGlobalProperties.getInstance().getFixDataIPAndPorts(), new MessageRecorderFactory());
        
    	// Scheduled before any feed connects, so a failing schedule exits with status 1 while no
    	// socket is open.
    	KoreaLiveUnicastFeed.scheduleShutdownAndExitOnFail(feeds, fixFeeds);
    	
        for (KoreaLiveUnicastFeed feed : feeds) {
            feed.connect();
            new Thread(feed.getParseFeedTask(), "KoreaListener").start();
        }
        
        for (KoreaLiveUnicastFeed fixFeed : fixFeeds) {
        	fixFeed.connect();
            new Thread(fixFeed.getParseFeedTask(), "KoreaListener").start();
        }
    }

    public static class MessageRecorderFactory implements KoreaLiveUnicastFeed.MessageHandlerFactory {
		@Override
		public MessageRecorder create(boolean fixData, String multicastAdress, int unicastPort,int originalMulticastPort) {
			// Files are named by the original multicast group; fixData and the unicast port are
			// not used.
			return new MessageRecorder(multicastAdress, originalMulticastPort);
		}
    }
        
    public static class MessageRecorder implements KoreaLiveUnicastFeed.MessageHandler {
    	
        /**
         * Fixed once when the class loads, so every file of one run goes under the same start
         * date.
         */
        private static final String dateAddition = DateUtils.getTimeDate("yyyyMMdd");        
        private final BufferedFileWrapper bfw;
        
        
        public MessageRecorder(String originalMulticastAddress, int originalMulticastPort) {
        	
        	File dir = new File(dateAddition);
			if(!dir.exists()){
				dir.mkdir();
			}
			
			// KoreaRecordingsLoader parses the name
			// "CEFUPlaybackFile.<date>_<address>_<port>.play" back into its "address_port" key.
			this.bfw = new BufferedFileWrapper(dateAddition+ "/CEFUPlaybackFile." + dateAddition + '_' + originalMulticastAddress + '_' + originalMulticastPort + ".play", true);
        }

 		@Override
        public void init() {
            // The start header is System.currentTimeMillis then System.nanoTime, as two big-endian
            // longs; flip sets the limit to 16 for the write.
            ByteBuffer buffer = ByteBuffer.allocate(16);
            buffer.putLong(System.currentTimeMillis());
            buffer.putLong(System.nanoTime());
	    buffer.flip();
            try {
		bfw.bc.write(buffer);
	    } catch (IOException e) {
		log.error("exception thrown while starting recording", e);
	    }
        }

        @Override
        public void handleMessage(ByteBuffer msg) {
            try {
            	// Each record starts with nanoTime (8 bytes) and the payload length (4 bytes).
            	// msg.limit() is that length because the feed hands over the buffer with position
            	// 0 and the limit at the datagram size.
            	ByteBuffer header = ByteBuffer.allocate(12);
            	header.putLong(System.nanoTime());
				header.putInt(msg.limit());
				header.flip();
				bfw.bc.write(header);
				bfw.bc.write(msg);
            } catch (IOException e) {
				log.error("exception thrown while recording new message", e);
			}
        }

        @Override
        public void close() {
            try {
                Stuff.zzz(500L);
		closeRecFile();
            } catch (IOException e) {
				log.error("exception thrown while closing recording", e);
            }
        }

		/**
		 * Flushes the buffered channel, then the stream, then forces the data to disk. The finally
		 * closes the file channel even if a flush fails.
		 */
		private void closeRecFile() throws IOException {
			try {
				bfw.bc.flush();
				bfw.fos.flush();
				bfw.fos.getFD().sync();
			} finally {
				bfw.fc.close();
			}
		}

    }

}
