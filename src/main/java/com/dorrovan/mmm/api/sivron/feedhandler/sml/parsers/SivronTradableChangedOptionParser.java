/*
 * Decodes a fixed-width tradable record from Sivron and applies it to an option or future in the
 * markets manager. Prices and amounts are cut from fixed character ranges, sent raw to the bid/ask
 * listeners, then written into the tradable's book levels, status, phase, last deal and volume.
 * Each decoded record ends with a tradableChanged call saying which top-of-book fields changed.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.sml.parsers;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ParseUtil;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.util.SivronRawBidAskChangeDispatcher;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.exception.SivronException;

public class SivronTradableChangedOptionParser implements SivronTradableChangedParser {
	/**
	 * Read once when the class loads, so a later change to the setting needs a restart to take
	 * effect.
	 */
	private static final boolean useFiveLayers = 
			GlobalProperties.getInstance().sivronUseFiveLayersOptions();	
	
	private final MarketsManager marketsManager;
	private final TradableChangeListeners tcListeners;
	private final RawBidAskChangeListeners rawBidAskChangeListeners;
	private final TradingPhaseChangeListeners tpcListeners;

	public SivronTradableChangedOptionParser(MarketsManager marketsManager, TradableChangeListeners tcListeners
			, RawBidAskChangeListeners rawBidAskChangeListeners
			, TradingPhaseChangeListeners tpcListeners) {
		this.marketsManager = marketsManager;
		this.tcListeners = tcListeners;
		this.rawBidAskChangeListeners = rawBidAskChangeListeners;
		this.tpcListeners = tpcListeners;
	}
	
	@Override
	public void parse(String data) {
		// Used for the raw bid/ask dispatch; the closing tradableChanged call takes a later
		// timestamp.
		BarakTimestamp now = BarakTimestamp.now();
		String id;
		try {
			// The first 8 characters are parsed as an int and turned back into a decimal string,
			// so the lookup key has no padding; a failure here is rethrown, unlike failures later
			// in the record.
			id = String.valueOf(ParseUtil.myIntParse(data.substring(0, 8)));
		} catch (Exception e) {
			throw new SivronException(e.getMessage(), 
					ExceptionSeverity.error, e);
		}
		
		Tradable tradable = marketsManager.getTradable(id);
	
		if (tradable == null) {
			return;
		}
		
        // Stocks and any other kind are ignored, as are unknown ids just above.
        if (tradable.isOption() || tradable.isFuture()) {
			try {
				// Each level is a 10-character price followed by a 9-character amount; ask levels
				// run 8-65 and bid levels 65-122, except that the best bid amount is read from
				// 77-84, skipping 75-77.
				int ask = ParseUtil.myIntParse(data.substring(8, 18).trim());
				int askAmount = ParseUtil.myIntParse(data.substring(18, 27).trim());
				
				int bid = ParseUtil.myIntParse(data.substring(65, 75).trim());
				int bidAmount = ParseUtil.myIntParse(data.substring(77, 84).trim());
				
				int ask2 = ParseUtil.myIntParse(data.substring(27, 37).trim());
				int askAmount2 = ParseUtil.myIntParse(data.substring(37, 46).trim());
				
				int ask3 = ParseUtil.myIntParse(data.substring(46, 56).trim());
				int askAmount3 = ParseUtil.myIntParse(data.substring(56, 65).trim());
				
				int bid2 = ParseUtil.myIntParse(data.substring(84, 94).trim());
				int bidAmount2 = ParseUtil.myIntParse(data.substring(94, 103).trim());
				
				int bid3 = ParseUtil.myIntParse(data.substring(103, 113).trim());
				int bidAmount3 = ParseUtil.myIntParse(data.substring(113, 122).trim());
				
				float lastDealPrice = ParseUtil.myFloatParse(data.substring(136, 146).trim());
				int lastDealAmount = ParseUtil.myIntParse(data.substring(146, 155).trim());
				
				// Dispatch happens before the setters below, so the tradable still holds the
				// previous book at this point.
				SivronRawBidAskChangeDispatcher.dispatchAsk(rawBidAskChangeListeners, tradable, now
						, askAmount, askAmount2, askAmount3
						, ask, ask2, ask3);
				
				SivronRawBidAskChangeDispatcher.dispatchBid(rawBidAskChangeListeners, tradable, now
						, bidAmount, bidAmount2, bidAmount3
						, bid, bid2, bid3);
				
				// Only top-level changes are tracked for the BidAskChange built at the end; levels
				// 1 and 2 are written without it.
				boolean askChanged = tradable.setAsk(ask);
				boolean askAmountChanged = tradable.setAskAmount(askAmount);
				
				boolean bidChanged = tradable.setBid(bid);
				boolean bidAmountChanged = tradable.setBidAmount(bidAmount);
				
				tradable.setBid(1, bid2);
				tradable.setBidAmount(1, bidAmount2);
				
				tradable.setBid(2, bid3);
				tradable.setBidAmount(2, bidAmount3);
				
				tradable.setAsk(1, ask2);
				tradable.setAskAmount(1, askAmount2);
				
				tradable.setAsk(2, ask3);
				tradable.setAskAmount(2, askAmount3);
				
				if (useFiveLayers) {
					// Two-character count of extra ask levels; entries start at 303 and each takes
					// 19 characters, so two entries end exactly at 341 where the bid count sits.
					int numOfAdditionalAskLevels = ParseUtil.myIntParse(data.substring(301, 303).trim());
					
					int startIndex = 303;
					
					for (int i = 0; i < numOfAdditionalAskLevels; ++i) {
						final int layerInd = 3+i;
						float askI = ParseUtil.myFloatParse(data.substring(startIndex, startIndex+10).trim());
						int askAmountI = ParseUtil.myIntParse(data.substring(startIndex+10, startIndex+10+9).trim());
						// Extra levels start at layer 3, after the three fixed levels 0 to 2.
						tradable.setAsk(layerInd, askI);
						tradable.setAskAmount(layerInd, askAmountI);
						startIndex += 19;
					}
					
					// Clears layers beyond those sent, up to the market depth, so deeper levels
					// from an older record don't linger; with 2 extra levels and depth 10, layers
					// 5 to 9 are zeroed.
					for (int layerInd=3+numOfAdditionalAskLevels; layerInd<tradable.getMarketDepth(); ++layerInd) {
						tradable.setAsk(layerInd, 0f);
						tradable.setAskAmount(layerInd, 0);
					}
					
					int numOfAdditionalBidLevels = ParseUtil.myIntParse(data.substring(341, 343).trim());
					
					// Bid entries use the same 19-character layout from 343 and the same clearing
					// below.
					startIndex = 343;
					
					for (int i = 0; i < numOfAdditionalBidLevels; ++i) {
						final int layerInd = 3+i;
						float bidI = ParseUtil.myFloatParse(data.substring(startIndex, startIndex+10).trim());
						int bidAmountI = ParseUtil.myIntParse(data.substring(startIndex+10, startIndex+10+9).trim());
						tradable.setBid(layerInd, bidI);
						tradable.setBidAmount(layerInd, bidAmountI);
						startIndex += 19;
					}
					
					for (int layerInd=3+numOfAdditionalBidLevels; layerInd<tradable.getMarketDepth(); ++layerInd) {
						tradable.setBid(layerInd, 0f);
						tradable.setBidAmount(layerInd, 0);
					}
				}
				
				tradable.setVolume(ParseUtil.myIntParse(data.substring(178, 187).trim()));
			
				if(tradable.isOption()){
					StockOption option = (StockOption) tradable;
					// The cast expects every option tradable to be a StockOption; update time is
					// 160-172 and deal time 155-160.
					option.setUpdateTime(data.substring(160, 172).trim());
					option.setDealTime(data.substring(155, 160).trim());
				}
				
				String tradingStatusStr = data.substring(122, 124).trim();
				String tradingPhaseStr = data.substring(124, 126).trim();
		
				// A blank status means Traded and a blank phase is translated as a space;
				// otherwise each field's first character is translated.
				TradingStatus tradingStatus = tradingStatusStr.isEmpty() ? TradingStatus.Traded :
						TradingStatus.translate((byte)tradingStatusStr.charAt(0));
				
				TradingPhase tradingPhase = TradingPhase.translate((byte)
						(tradingPhaseStr.isEmpty() ? ' ' :tradingPhaseStr.charAt(0)));
				
				tradable.setTradingStatus(tradingStatus);
				tradable.setLastDealPrice(tradingPhase, lastDealPrice);
				tradable.setLastDealVolume(lastDealAmount);
				
				// An unknown phase is only reported and leaves the stored phase as it was; phase
				// listeners hear of a phase only when it differs from the current one.
				if (tradingPhase == null) {
					PlatformUIUtils.reportErrorMsg("Received unknown trading phase for option from Sivron - " + tradingPhaseStr);
				} else if (!tradingPhase.equals(tradable.getTradingPhase())) {
					tradable.setTradingPhase(tradingPhase);
					tpcListeners.tradingPhaseChanged(tradable);
				}
				BidAskChange baChange = BidAskChange.fromBooleans(bidChanged, askChanged, bidAmountChanged, askAmountChanged);
						
				tcListeners.tradableChanged(tradable, baChange, BarakTimestamp.now());
			} catch (Exception ex) {
				String message = "Error in parse option from Sivron for tradable " +
						tradable.getId() + ", data is " + data;
				PlatformEnvironment.getInstance().handleException(
						new PlatformException(message, ExceptionSeverity.error, ex));
			}
			
        }
	}
}
