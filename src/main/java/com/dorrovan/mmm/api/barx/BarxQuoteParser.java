/*
 * Converts Barx FIX quotes into state on internal FX pairs. updateTradableWithQuoteData copies
 * prices, sizes, minimum sizes and the optional forward points and spot rates onto an FxPair, then
 * notifies the change listeners. generateCurrencyPair and generateTradableId turn a Barx symbol
 * into a currency pair and then into the internal tradable name.
 */
package com.dorrovan.mmm.api.barx;

import com.dalrolio.capital.model.entity.FxPair;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.fix42.Quote;

public class BarxQuoteParser {

	private static final Logger log = Logger.getLogger(BarxQuoteParser.class);
	/**
	 * update Tradable according to a FIX Quote message (Quote response)
	 * received from Barx
	 * 
	 * @param tradable
	 * @param message
	 * @throws FieldNotFound 
	 */
	public static void updateTradableWithQuoteData(FxPair tradable, Quote message,
			TradableChangeListeners tradableChangeListeners) throws FieldNotFound {

		float bid = (float) message.getBidPx().getValue();
		// Sizes are rounded to the nearest whole unit, so a size of 1000000.6 becomes 1000001.
		int bidAmount = (int) Math.round(message.getBidSize().getValue());
		float ask = (float) message.getOfferPx().getValue();
		int askAmount = (int) Math.round(message.getOfferSize().getValue());

		tradable.setBid(bid);
		tradable.setBidAmount(bidAmount);
		tradable.setAsk(ask);
		tradable.setAskAmount(askAmount);
		tradable.lastQuoteId = message.getQuoteID().getValue();
		// 647 = MinBidSize, 648 = MinOfferSize
		tradable.setMinBidAmount((int)Math.round(message.getDouble(647)));
		tradable.setMinAskAmount((int)Math.round(message.getDouble(648)));

		if (message.isSetBidForwardPoints()) {
			tradable.setBidFwdPoints((float) message.getBidForwardPoints().getValue());
		}
		if (message.isSetOfferForwardPoints()) {
			tradable.setAskFwdPoints((float) message.getOfferForwardPoints().getValue());
		}

		if (message.isSetBidSpotRate()) {
			tradable.setBidSpotRate((float) message.getBidSpotRate().getValue());
		}
		if (message.isSetOfferSpotRate()) {
			tradable.setAskSpotRate((float) message.getOfferSpotRate().getValue());
		}
		// The settlement date is only compared and logged; a different date does not change the
		// tradable.
		if (message.isSetFutSettDate()) {
			String date = message.getFutSettDate().getValue();
			if (!date.equals(tradable.getFutureSettlementDate())) {
				log.info("My FutureSettDate="+tradable.getFutureSettlementDate()+", received FutureSettDate="+date);
			}
		}

		// Listeners are told that both sides changed, once per quote, after every field is
		// written.
		tradableChangeListeners.tradableChanged(tradable, BidAskChange.both, BarakTimestamp.now());		
	}

	/**
	 * parse currency pair from Barx symbol
	 * 
	 * @param barxSymbol
	 * @return
	 */
	public static Pair<Currency,Currency> generateCurrencyPair(String barxSymbol) {
		// A symbol such as "EUR/USD" gives lead EUR and base USD; a symbol without "/" makes
		// split[1] throw ArrayIndexOutOfBoundsException.
		String [] split = barxSymbol.split("/");
		Currency leadCurrency = Currency.fromBloombergName(split[0]);
		Currency baseCurrency = Currency.fromBloombergName(split[1]);		
		return Pair.pairOf(leadCurrency, baseCurrency);
	}
	
	/**
	 * return FxPair's name based on a currency pair
	 * 
	 * @param currencyPair
	 * @return
	 */
	public static String generateTradableId(Pair<Currency,Currency> currencyPair) {
		return FxPair.generateName(currencyPair.getFirst(), currencyPair.getSecond(), null);
	}
}
