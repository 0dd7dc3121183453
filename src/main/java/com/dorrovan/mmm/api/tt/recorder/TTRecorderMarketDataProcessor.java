/*
 * Records TT market data to disk rather than acting on it. It subscribes to every instrument found
 * in the security definitions held by the recorder's fix data processor. Each snapshot,
 * incremental refresh and security status message it receives is then written as a record in
 * MarketData.dump under a per-run Recordings folder. Subscribing first writes a 16-byte header of
 * currentTimeMillis followed by nanoTime, pairing the two clocks at one moment. Every write reuses
 * the single buffer bbw, which is cleared before each record.
 */
package com.dorrovan.mmm.api.tt.recorder;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorder;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorderProcessor;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.fix.versions.FixProtocolTT;
import com.dorrovan.mmm.api.gen.util.feed.BufferedByteChannel;
import com.dorrovan.mmm.api.tt.marketData.TTMarketDataProcessor;
import com.dorrovan.mmm.api.tt.model.TTFixDataRequest;
import com.dorrovan.mmm.api.tt.model.TTInstrument;
import com.dorrovan.mmm.api.tt.server.TTSubscriptionServerProperties;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.FileWrapper;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.fix42.MarketDataIncrementalRefresh;
import quickfix.fix42.MarketDataSnapshotFullRefresh;
import quickfix.fix42.SecurityDefinition;
import quickfix.fix42.SecurityStatus;

public class TTRecorderMarketDataProcessor extends TTMarketDataProcessor implements FixRecorderProcessor{

	private static final Logger log = Logger.getLogger(TTRecorderMarketDataProcessor.class);
    /**
     * Capacity comes from the server's max buffer size and bounds the largest record. A message
     * longer than that capacity minus the 12 header bytes makes put throw BufferOverflowException,
     * which serializeMessage logs, so that record is not written.
     */
    private final ByteBufferWrapper bbw =  new ByteBufferWrapper(TTSubscriptionServerProperties.getInstance().getTTServerMaxBufferSize());
    private final FileWrapper fw = new FileWrapper("./Recordings/"+FixRecorder.dateAddition+"/"+"MarketData.dump", true);
    private final BufferedByteChannel buffChannel = new BufferedByteChannel(fw.fc);
	public static final String MESSAGE_SEPARATOR = "@1@";
	
	@Override
	public void subscribeForMarketData(AbstractFixResource fixResource, Predicate<Tradable> tradablePredicate) {
		this.fixResource = fixResource;
		saveNanosAndMillisToFile();
		List<TTInstrument> instrumentsToSubscribeTo = new ArrayList<TTInstrument>();
		// The cast requires the fix data processor to be a TTRecorderFixDataProcessor; its
		// fixDataResults supplies the security definitions to subscribe to.
		Map<TTFixDataRequest, Header<SecurityDefinition>> fixDataResults = ((TTRecorderFixDataProcessor) fixResource.getFixDataProcessor()).fixDataResults;
		for (Header<SecurityDefinition> header : fixDataResults.values()) {
			// The try wraps one header, so a missing field stops the rest of that header's
			// definitions while the other headers are still read.
			try {
				for (Node<SecurityDefinition> node = header.next(); node.isNotHeader(); node = node.next()) {
					instrumentsToSubscribeTo.add(new TTInstrument(node.value.getSecurityID().getValue(),
																	node.value.getSecurityExchange().getValue(),
																	node.value.getSymbol().getValue()));			
				}				
			} catch (Exception e) {
				log.error("Could not subscribe for market data", e);
			}
		}
		
		tradablesNumber = instrumentsToSubscribeTo.size();
		
		FixProtocolTT activeProtocol = (FixProtocolTT) fixResource.getActiveProtocol();
		
		// send market data requests in batches
		List<TTInstrument> currentTradables = new ArrayList<TTInstrument>();
		int counter = 0;
		for (TTInstrument ttInstrument : instrumentsToSubscribeTo) {
			counter++;
			currentTradables.add(ttInstrument);
			// A batch is sent once it holds 51 instruments, because counter must exceed 50. For
			// 120 instruments this sends 51, then 51, and the last 18 after the loop.
			if (counter > 50) {
				sendMessage(fixResource, activeProtocol, currentTradables);
				counter = 0;
				currentTradables.clear();
			}
		}
		
		if (currentTradables.size() > 0) {
			sendMessage(fixResource, activeProtocol, currentTradables);
		}
		
		// Security status requests go out one per instrument, only after all market data requests;
		// a null message from the protocol is skipped.
		for (TTInstrument ttInstrument : instrumentsToSubscribeTo) {
			Message message = activeProtocol.securityStatusRequestInner(ttInstrument);
			if (message != null) {
				fixResource.sendMessage(message);
			}
		}		
	}
	
	private void saveNanosAndMillisToFile() {
		try {			
			bbw.bb.clear();
			bbw.bb.putLong(System.currentTimeMillis());
			bbw.bb.putLong(System.nanoTime());
			// flip sets the limit to the 16 bytes just put, so write sends only the header.
			bbw.bb.flip();
			fw.fc.write(bbw.bb);
	
			fw.fos.flush();
		} catch (Exception e) {
			log.error("Could not save nanos and millis to file");
		}		
	}

	private void sendMessage(AbstractFixResource fixResource, FixProtocolTT activeProtocol, List<TTInstrument> instruments) {
		// The second argument is the market depth, the slot where the server passes its
		// marketDepth; here it is fixed at 2, with subscription type '1'.
		Message message = activeProtocol.marketDataRequestInner(instruments, 2, '1');
		if (message != null) {
			fixResource.sendMessage(message);
		}
	}	

	/**
	 * Snapshot, incremental and status messages are not parsed here; each is appended to the dump
	 * as-is through serializeMessage.
	 */
	@Override
	public void parseMarketDataInner(MarketDataSnapshotFullRefresh message) throws FieldNotFound {
		serializeMessage(message);
	}

	@Override
	public void parseMarketData(MarketDataIncrementalRefresh message) throws FieldNotFound {
		serializeMessage(message);
	}
	
	@Override
	public void parseSecurityStatus(SecurityStatus message) throws FieldNotFound {
		serializeMessage(message);
	}

	/**
	 * Each record is an 8-byte nanoTime, a 4-byte length, then the message bytes. The length
	 * is the byte count of the bytes written, in the platform charset.
	 */
	private void serializeMessage(Message message) {
		try {
			Map<String,String> messageMap = FixMessageSerializationHelper.createMessageMap(message);
			// The fields are joined with MESSAGE_SEPARATOR, and the bytes of this string are what
			// the length prefix counts.
			String messageStr = SerializationHelper.createMessageFromMap(messageMap, MESSAGE_SEPARATOR);
			byte[] messageBytes = messageStr.getBytes();
			int msgLength = messageBytes.length;
			// clear resets position and limit, so the previous record's bytes are overwritten
			// rather than sent again.
			bbw.bb.clear();
			bbw.bb.putLong(System.nanoTime());
			bbw.bb.putInt(msgLength);			
			bbw.bb.put(messageBytes);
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
			// The inner finally closes the channel even when flush throws; either failure is
			// logged by the outer catch.
			try {
				buffChannel.flush();
			} finally {
				buffChannel.close();
			}
		} catch (Exception e) {
			log.error("Failed closing files", e);
		}			
	}	
	
}
