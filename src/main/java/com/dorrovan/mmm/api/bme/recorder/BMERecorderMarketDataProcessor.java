/*
 * Records BME market data to a binary dump instead of parsing it. Snapshot, trading session status
 * and security status messages are each written as a record: a nanoTime stamp, a length, then the
 * serialized text. IOI messages are logged and dropped. Before the first record, a header holding
 * wall-clock millis and nanoTime is written once, pairing the two clocks at one instant. One
 * reusable buffer is cleared, filled, flipped and written to the file channel for each message.
 */
package com.dorrovan.mmm.api.bme.recorder;

import com.dorrovan.mmm.api.bme.marketdata.BMEMarketDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorder;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorderProcessor;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.gen.util.feed.BufferedByteChannel;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.FileWrapper;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.fix50.IOI;
import quickfix.fix50.MarketDataSnapshotFullRefresh;
import quickfix.fix50.SecurityStatus;
import quickfix.fix50.TradingSessionStatus;

public class BMERecorderMarketDataProcessor extends BMEMarketDataProcessor implements FixRecorderProcessor {

	private static final Logger log=Logger.getLogger(BMERecorderMarketDataProcessor.class);

	/**
	 * Capacity is 200000 bytes and each record needs 12 header bytes, so a message over 199988
	 * bytes overflows the buffer. That throws, and serializeMessage catches and logs it.
	 */
	private final ByteBufferWrapper bbw=new ByteBufferWrapper(200000);
	private final FileWrapper fw=new FileWrapper("./Recordings/"+FixRecorder.dateAddition+"/"+"MarketData.dump",true);
	/**
	 * Wraps the same fw.fc that the write path uses directly, so this wrapper is used only in
	 * closeFiles.
	 */
	private final BufferedByteChannel buffChannel=new BufferedByteChannel(fw.fc);
	
	public static final String MESSAGE_SEPARATOR="@1@";	

	/**
	 * Set before the header is written, so the header is attempted only once per instance, even if
	 * that write fails.
	 */
	private boolean firstMessageArrived=false;
	

	@Override
	public void parseMarketData(MarketDataSnapshotFullRefresh message) throws FieldNotFound{		
		serializeMessage(message);	
	}

	@Override
	public void parseTradingSessionStatus(TradingSessionStatus message) throws FieldNotFound{		
		serializeMessage(message);
	}

	@Override
	public void parseSecurityStatus(SecurityStatus message) throws FieldNotFound{		
		serializeMessage(message);
	}

	@Override
	public void parseIOIMessage(IOI message) throws FieldNotFound{
		//IOI messages are not recorded
		log.info("NOT serializing rfq msg");
	}

	private void serializeMessage(Message message){
		try{
			if(!firstMessageArrived){
				//First message arrived, save nanos and millis to file
				firstMessageArrived=true;
				saveNanosAndMillisToFile();
			}

			Map<String,String> messageMap=FixMessageSerializationHelper.createMessageMap(message);
			String messageStr=SerializationHelper.createMessageFromMap(messageMap,MESSAGE_SEPARATOR);

			// The ByteBuffer is big-endian by default, and each record is an 8-byte nanoTime, a
			// 4-byte length, then the text bytes. For example, a 50-byte message produces a
			// 62-byte record.
			byte[] messageBytes=messageStr.getBytes();
			int msgLength=messageBytes.length;
			// clear discards the previous record; flip then sets the limit to the bytes just put,
			// so the write sends only this record.
			bbw.bb.clear();
			bbw.bb.putLong(System.nanoTime());
			bbw.bb.putInt(msgLength);
			bbw.bb.put(messageBytes);

			bbw.bb.flip();
			fw.fc.write(bbw.bb);

			// The data went through the channel fc; the stream fos is flushed afterwards.
			fw.fos.flush();

		}
		catch(Exception e){
			log.error("Could not serialize message",e);
		}
	}

	private void saveNanosAndMillisToFile(){		
		try{
			// Millis are read before nanos; the header is 16 bytes with no length prefix, unlike
			// the records after it.
			long milliTime=System.currentTimeMillis();
			long nanoTime=System.nanoTime();
			bbw.bb.clear();
			bbw.bb.putLong(milliTime);
			bbw.bb.putLong(nanoTime);	
			
			log.info("Initializing recording of "+getID()+" with milli time "+milliTime+" and nano time "+nanoTime);

			bbw.bb.flip();			
			fw.fc.write(bbw.bb);
			
			fw.fos.flush();
		}
		catch(Exception e){
			log.error("Could not save nanos and millis to file");
		}
	}

	@Override
	public void closeFiles(){
		try{
			try{
				// close sits in finally so the channel is closed even when flush fails; either
				// IOException is logged.
				buffChannel.flush();
			}
			finally{
				buffChannel.close();
			}
		}		
		catch(IOException e){
			log.error("Failed closing files",e);
		}
	}




}
