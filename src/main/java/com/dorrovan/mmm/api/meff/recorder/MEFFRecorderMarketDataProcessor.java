/*
 * Records the MEFF market data feed to a binary dump file instead of handling it.
 * subscribeForTradables sends one market data request covering three security types. Each
 * snapshot, trading session status and security status message that comes back is turned into a
 * separator-joined string and appended with a nanoTime stamp; IOI messages are only logged. Before
 * the first record, a header of wall-clock millis and nanoTime is written once, so record stamps
 * can later be tied to clock time. All writes share the one reusable buffer bbw.
 */
package com.dorrovan.mmm.api.meff.recorder;

import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorder;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorderProcessor;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.fix.versions.FixProtocolMEFF35;
import com.dorrovan.mmm.api.gen.util.feed.BufferedByteChannel;
import com.dorrovan.mmm.api.meff.marketdata.MEFFMarketDataProcessor;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.FileWrapper;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.SecurityType;
import quickfix.fix50.IOI;
import quickfix.fix50.MarketDataRequest;
import quickfix.fix50.MarketDataSnapshotFullRefresh;
import quickfix.fix50.SecurityStatus;
import quickfix.fix50.TradingSessionStatus;

public class MEFFRecorderMarketDataProcessor extends MEFFMarketDataProcessor implements FixRecorderProcessor  {

	private final static Logger log = Logger.getLogger(MEFFRecorderMarketDataProcessor.class);

	private final FileWrapper fw = new FileWrapper("./Recordings/"+FixRecorder.dateAddition+"/"+"MarketData"+".dump", true);
	private final BufferedByteChannel buffChannel = new BufferedByteChannel(fw.fc);
	private final ByteBufferWrapper bbw = new ByteBufferWrapper(200000);
	/**
	 * Set on the first serialized message, so the millis/nanos header is written once and ahead of
	 * every record from this instance.
	 */
	private boolean firstMessageArrived = false;
	/**
	 * Joins the fields of each serialized message; a reader of the dump must split on the same
	 * string.
	 */
	public static final String SEPARATOR = "@1@";
	protected static final SecurityType optionSecurityType = new SecurityType("O");
	protected static final SecurityType futureSecurityType = new SecurityType("F");
	protected static final SecurityType strategySecurityType = new SecurityType("R");

	@Override
	protected void preSubscription() {
	}

	@Override
	protected void postSubscription() {
	}

	@Override
	protected void subscribeForTradables(AbstractFixResource fixResourceForSubscription) {
		// The request is built from an empty list, so it names no single instruments; the three
		// symbol groups added below select by security type alone. The cast on the next line
		// requires the active protocol to be FixProtocolMEFF35.
		Message marketDataRequestMessage = fixResourceForSubscription.getActiveProtocol().marketDataRequest(new LinkedList<>());
		FixProtocolMEFF35 activeProtocol = (FixProtocolMEFF35)fixResourceForSubscription.getActiveProtocol();
		activeProtocol.addSymbolGroup((MarketDataRequest )marketDataRequestMessage, null, optionSecurityType);
		activeProtocol.addSymbolGroup((MarketDataRequest )marketDataRequestMessage, null, futureSecurityType);
		activeProtocol.addSymbolGroup((MarketDataRequest )marketDataRequestMessage, null, strategySecurityType);
		fixResourceForSubscription.sendMessage(marketDataRequestMessage);
	}

	@Override
	public void parseMarketData(MarketDataSnapshotFullRefresh message)
			throws FieldNotFound {
		serializeMessage(message);
	}
	
	@Override
	public void parseTradingSessionStatus(TradingSessionStatus message)
			throws FieldNotFound {
		serializeMessage(message);
	}
	
	@Override
	public void parseSecurityStatus(SecurityStatus message)
			throws FieldNotFound {
		serializeMessage(message);
	}
	
	@Override
	public void parseIOIMessage(IOI message)
			throws FieldNotFound {
		log.info("NOT serializing IOI msg: "+message);
	}

	private void serializeMessage(Message message) {
		try {
			if(!firstMessageArrived){
				firstMessageArrived=true;
				saveNanosAndMillisToFile();//record wall-clock and nano reference times before the first message
			}
			Map<String, String> messageMap = FixMessageSerializationHelper.createMessageMap (message);
			String messageStr = SerializationHelper.createMessageFromMap(messageMap, SEPARATOR);
			// The length is the byte count of getBytes() in the platform charset, the same bytes
			// that are written after it.
			byte[] messageBytes = messageStr.getBytes();
			int msgLength = messageBytes.length;
			// Record layout: 8-byte nanoTime, 4-byte length, then the message bytes. For example,
			// a 100-byte message takes 8 + 4 + 100 = 112 bytes. A message longer than about
			// 199,988 bytes overflows the 200000-byte buffer. The error is caught and logged, and
			// that message is dropped.
			bbw.bb.clear();
			bbw.bb.putLong(System.nanoTime());
			bbw.bb.putInt(msgLength);
			bbw.bb.put(messageBytes);
			bbw.bb.flip();
			fw.fc.write(bbw.bb);		
			fw.fos.flush();
		} catch (Exception e) {
			log.error("Could not serialize message" , e);
		} 
	}

	/**
	 * Header layout: 8-byte wall-clock millis, then 8-byte nanoTime, 16 bytes in all, written
	 * through the same buffer as the records. A record stamp t maps to clock time as millis + (t -
	 * nanoTime) / 1,000,000.
	 */
	private void saveNanosAndMillisToFile() {
		try {
			long milliTime = System.currentTimeMillis();
			long nanoTime = System.nanoTime();
			bbw.bb.clear();
			bbw.bb.putLong(milliTime);
			bbw.bb.putLong(nanoTime);
			log.info("Initializing recording of "+getID()+" with milli time "+milliTime +" and nano time "+nanoTime);
			bbw.bb.flip();
			fw.fc.write(bbw.bb);		
			fw.fos.flush();
		} catch (Exception e) {
			// The exception itself is not logged, and firstMessageArrived is already true, so the
			// header is not tried again.
			log.error("Could not save nanos and millis to file");
		}
	}
	
	/**
	 * Flushes and then closes buffChannel, which wraps fw.fc, the same channel the records are
	 * written to. Close runs even if the flush throws, and an IOException from either is logged.
	 */
	@Override
	public void closeFiles() {
		try{
			try {
				buffChannel.flush();
			} finally {
				buffChannel.close();
			}
		}catch(IOException e){
			log.error("Failed closing files" , e);
		}
	}


}
