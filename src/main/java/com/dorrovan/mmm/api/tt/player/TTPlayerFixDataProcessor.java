/*
 * Replays security definitions from a recorded file instead of requesting them live.
 * initWithRecording loads the file into fixDataMap, grouping each recorded SecurityDefinition
 * under the request line that precedes it. The request hooks inherited from TTFixDataProcessor
 * then look up the group for a base asset's symbol, exchange and security type, and feed each
 * definition through handleSecurityDefinitionMessage. The map must be loaded before any request
 * hook runs, or lookups fail with PlatformException.
 */
package com.dorrovan.mmm.api.tt.player;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixPlayerFixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixRecording;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.tt.TTBaseAssetExtension;
import com.dorrovan.mmm.api.tt.fixdata.TTFixDataProcessor;
import com.dorrovan.mmm.api.tt.model.TTFixDataRequest;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import quickfix.DataDictionary;
import quickfix.FieldNotFound;
import quickfix.field.SendingTime;
import quickfix.fix42.SecurityDefinition;

public class TTPlayerFixDataProcessor extends TTFixDataProcessor implements FixPlayerFixDataProcessor {
	
	private static final Logger log = Logger.getLogger(TTPlayerFixDataProcessor.class);
	
	/**
	 * Keyed by the request's symbol, security type and exchange. Each value is the ordered list of
	 * definitions recorded for that request.
	 */
	private Map<TTFixDataRequest, Header<SecurityDefinition>> fixDataMap = new HashMap<TTFixDataRequest, Header<SecurityDefinition>>();
	
	@Override
	public void initWithRecording(FixRecording recording, DataDictionary transportDD, DataDictionary appDD, RecordingsManagerState state) {
		// Parse errors are logged, not rethrown, so replay goes on with whatever groups were
		// loaded before the failure.
		try {
			parseFixDataFromFile(recording.fixDataFile, appDD);
		} catch (Exception e) {
			log.error("Failed parsing file " + recording.fixDataFile.getAbsolutePath(), e);
		}
	}
	
	@Override
	public void disconnect() {
	}
	
	private void parseFixDataFromFile(File fixDataFile, DataDictionary dataDictionary) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(fixDataFile));
		try {
			String line;
			TTFixDataRequest currentRequest = null;
			log.info("Start processing fix data file...");
			while ((line = reader.readLine()) != null) {
				// Each line is a serialized key/value map split on the @1@ separator. A line whose
				// type is request opens a new group, and every other line is a definition appended
				// to the most recent group.
				Map<String, String> map = SerializationHelper.createMapFromMessage(line, "@1@");
				
				if (map.containsKey("type") && map.get("type").equals("request")) {
					currentRequest = new TTFixDataRequest(map.get("symbol"), map.get("tradableType"), map.get("exchange"));
					// A repeated request key replaces the earlier group, so only the definitions
					// after the last occurrence of that key remain.
					fixDataMap.put(currentRequest, new Header<SecurityDefinition>());
				} else {
					SecurityDefinition securityDef = new SecurityDefinition();
					FixMessageSerializationHelper.fillMessageFromMap(securityDef, map, dataDictionary);
					fixDataMap.get(currentRequest).addLast(securityDef);
				}
			}
			log.info("Done with processing fix data file");
		} finally {
			reader.close();
		}
	}
	
	
	@Override
	protected void requestOptionData(BaseAsset baseAsset) throws FieldNotFound {
		
		TTBaseAssetExtension ext = TTBaseAssetExtension.ttExtensions.get(baseAsset);
		String symbol =  ext.getOptionSymbol();
		String exchange =  ext.getOptionsExchange();
		
		// The security type string, here OPT, must match the tradableType value written on the
		// request line. The same holds for FUT, CS and MLEG below.
		findMatchingSecurityDataAndHandle(baseAsset, symbol, exchange, "OPT", TradableType.option);
	}
	
	@Override
	protected void requestFutureData(BaseAsset baseAsset)
			throws FieldNotFound {
		
		TTBaseAssetExtension ext = TTBaseAssetExtension.ttExtensions.get(baseAsset);
		String symbol =  ext.getFutureSymbol();
		String exchange =  ext.getFuturesExchange();
		
		findMatchingSecurityDataAndHandle(baseAsset, symbol, exchange, "FUT", TradableType.future);
	}
	
	@Override
	protected void requestStockData(String symbol, IndexGroupData indexGroupData)
			throws FieldNotFound {
		BaseAsset baseAsset = indexGroupData.indexGroup.getBaseAsset();
		TTBaseAssetExtension ext = TTBaseAssetExtension.ttExtensions.get(baseAsset);
		// Stocks take their exchange from the stock extension of the index group's base asset, not
		// from a per-asset options or futures setting.
		String exchange =  ext.getStockExt().getTTExchange();
	
		findMatchingSecurityDataAndHandle(baseAsset, symbol, exchange, "CS", TradableType.stock);
	}
	
	@Override
	protected void requestSpreadData(BaseAsset baseAsset)
			throws FieldNotFound {
		TTBaseAssetExtension ext = TTBaseAssetExtension.ttExtensions.get(baseAsset);
		
		String symbol =  ext.getSpreadSymbol();
		String exchange =  ext.getSpreadExchange();
		
		findMatchingSecurityDataAndHandle(baseAsset, symbol, exchange, "MLEG", TradableType.multiLeg);
	}

	private void findMatchingSecurityDataAndHandle(BaseAsset baseAsset,
			String instrumentSymbol, String exchange, String securityType,
			TradableType tradableType) throws FieldNotFound {
		
		SecurityDefinition securityDef = null;
		TTFixDataRequest request = new TTFixDataRequest(instrumentSymbol, securityType, exchange);
		// A null result means nothing was recorded under this symbol, type and exchange for the
		// asset.
		Header<SecurityDefinition> availableSecurities = fixDataMap.get(request);
		if (availableSecurities == null) {
			throw new PlatformException("No " + securityType + " fix data for " + baseAsset.getName());
		}
		
		boolean first = true;
		// An empty group runs no iterations, so nothing is registered or handled and no error is
		// raised.
		for (Node<SecurityDefinition> node = availableSecurities.next(); node.isNotHeader(); node = node.next()) {
			securityDef = node.value;
			// Only the first definition moves market time to its SendingTime and registers its
			// SecurityReqID in securityDataPerRequest. This happens before any definition of the
			// group is handled, and later definitions are handled without registering again.
			if (first) {
				Date txTime = securityDef.getHeader().getField(new SendingTime()).getValue();
				MarketTimeManager.instance.marketTimeChanged(txTime.getTime());
				String reqId = securityDef.getSecurityReqID().getValue();
				securityDataPerRequest.put(reqId, new TTFixDataProcessor.SecurityRequestData(baseAsset, tradableType, instrumentSymbol, exchange));
				first = false;
			}
			
			handleSecurityDefinitionMessage(securityDef);
		}
	}

}
