/*
 * Records NLX market data messages into a binary dump file, each stamped with System.nanoTime.
 * subscribeForMarketData first writes a 16-byte header holding wall-clock millis and nanos, which
 * pairs the two clocks. It then sends the application message request and starts a once-per-second
 * task that calls saveLastTradeApplicationSequence. Both refresh types pass through
 * serializeMessage, which tracks the trade application sequence and appends one record per
 * message. One shared buffer is reused for the header and every record.
 */
package com.dorrovan.mmm.api.nlx.recorder;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorder;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorderProcessor;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.gen.util.feed.BufferedByteChannel;
import com.dorrovan.mmm.api.nlx.marketdata.NLXMarketDataProcessor;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.FileWrapper;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.IntField;
import quickfix.Message;
import quickfix.StringField;
import quickfix.fix50.MarketDataIncrementalRefresh;
import quickfix.fix50.MarketDataSnapshotFullRefresh;

public class NLXRecorderMarketDataProcessor extends NLXMarketDataProcessor implements FixRecorderProcessor {
    private static final Logger		 		log 				 		= Logger.getLogger(NLXRecorderMarketDataProcessor.class);

    /**
     * Scratch buffer that is cleared and refilled for each write, so writes through it must not
     * overlap.
     */
    private final ByteBufferWrapper 		bbw 				 		= new ByteBufferWrapper(200000);    
    private final FileWrapper 				fw 					 		= new FileWrapper("./Recordings/"+FixRecorder.dateAddition+"/"+"MarketData.dump", true);
	/**
	 * Wraps the same channel that records are written to; only closeFiles goes through this
	 * wrapper.
	 */
	private final BufferedByteChannel 		buffChannel 		 		= new BufferedByteChannel(fw.fc);
    /**
     * Static, so every instance schedules its per-second task on the same single thread.
     */
    private static final ScheduledExecutorService saveExecutor 	 		= Executors.newSingleThreadScheduledExecutor();	

    /**
     * Placed between serialized field entries inside a record's text.
     */
    public static final String MESSAGE_SEPARATOR = "@1@";
 
	@Override
	public void subscribeForMarketData(AbstractFixResource fixResource, Predicate<Tradable> tradablePredicate) {
		this.fixResource	= fixResource;
		
		saveNanosAndMillisToFile();
		
	    // The starting sequence is decided before the request is sent, so the request can use it.
	    lastTradeApplicationSequence = decideOnTradeApplicationSequence();
	    sendApplicationMessageRequest(fixResource);

	    // The first run comes 1 second after subscribing and then repeats every second.
	    saveExecutor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
			    saveLastTradeApplicationSequence();
			}
	    }, 1, 1, TimeUnit.SECONDS);
	}	
	
	/**
	 * Writes the current milli time and nano time (8 bytes each) at the start of the file.
	 */
    private void saveNanosAndMillisToFile() {
 	    try
 	    {
 	        // The nano value only counts from an arbitrary origin, so this pair is what lets a
 	        // reader turn later record stamps into wall-clock time.
 	        long milliTime = System.currentTimeMillis();
 	        long nanoTime = System.nanoTime();
 	        
 	        // Header layout is 8 bytes of millis then 8 bytes of nanos, and it is written before
 	        // any message record.
 	        bbw.bb.clear();
 	        bbw.bb.putLong(milliTime);
 	        bbw.bb.putLong(nanoTime);
 	        log.info("Initializing recording of " + getID() + " with milli time " + milliTime + " and nano time " + nanoTime);
 	        
 	        bbw.bb.flip();
 	        fw.fc.write(bbw.bb);
 	        fw.fos.flush();
 	    } catch (Exception e)
 	    {
 	       log.error("Could not save nanos and millis to file");
 	    }
 	}
	
	@Override
	public void parseMarketData(MarketDataSnapshotFullRefresh message) throws FieldNotFound {
		serializeMessage(message);
	}
	
	@Override
	public void parseMarketData(MarketDataIncrementalRefresh message) throws FieldNotFound {
		serializeMessage(message);
	}
		
	private void serializeMessage(Message message) {
		try {
			// tag 1180 holds the application id, tag 1181 the application sequence number
			boolean isTrade = message.getField(new StringField(1180)).getValue().equals("T");
			if(isTrade) {
				// Only messages whose tag 1180 equals "T" move the sequence forward; it is stored
				// so the per-second task can save it.
				lastTradeApplicationSequence = message.getField(new IntField(1181)).getValue();
			}
			
			Map<String, String> messageMap 	= FixMessageSerializationHelper.createMessageMap(message);
			String messageStr 				= SerializationHelper.createMessageFromMap(messageMap, MESSAGE_SEPARATOR);
			int msgLength 					= messageStr.length();
			
			// Record layout is an 8-byte nano stamp, a 4-byte length, then the text bytes; for
			// example, a 50-character string gives 8 + 4 + 50 = 62 bytes.
			bbw.bb.clear();
			bbw.bb.putLong(System.nanoTime());
			bbw.bb.putInt(msgLength);
			bbw.bb.put(messageStr.getBytes());
			bbw.bb.flip();
			
			fw.fc.write(bbw.bb);
			fw.fos.flush();
		} catch (Exception e) {
			log.error("Could not serialize message", e);
		}
	}
	
	@Override
	public void closeFiles() {
		try {
			try {
				// The close still runs if the flush fails, and an IOException from either step is
				// logged, not thrown.
				buffChannel.flush();
			} finally {
				buffChannel.close();
			}
		} catch (IOException e) {
			log.error("Failed closing files", e);
		}
	}
}
