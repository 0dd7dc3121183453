/*
 * Applies streaming Barx quotes and quote cancellations to FxPairs already registered in the FX
 * market. parseQuote resolves a Barx symbol to its tradable, caching the result, updates it
 * through BarxQuoteParser and records which symbol each quote request ID belongs to.
 * parseQuoteCancel relies on that record, since a cancel carries only the request ID.
 */
package com.dorrovan.mmm.api.barx.marketdata;

import com.dalrolio.capital.model.entity.FxPair;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.util.Pair;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.barx.BarxQuoteParser;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.marketdata.AbstractMarketDataProcessor;
import com.dorrovan.mmm.model.markets.FxMarket;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.HashMap;
import java.util.Map;

import quickfix.FieldNotFound;
import quickfix.fix42.Quote;
import quickfix.fix42.QuoteCancel;

public class BarxMarketDataProcessor extends AbstractMarketDataProcessor {

	/**
	 * Barx FIX resource
	 */
	private AbstractFixResource fixResource;

	/**
	 * maps Barx FxPair symbols to internal FxPairs
	 */
	private Map<String,FxPair> tradableByBarxSymbolMap = new HashMap<>();

	/**
	 * maps quote request IDs to Barx symbols, needed for quote cancellation
	 * messages, they don't have information on currency pair
	 */
	private Map<String,String> quoteIdToTradableMap = new HashMap<>();

	@Override
	public void subscribeForMarketData(AbstractFixResource fixResource, Predicate<Tradable> tradablePredicate) {
		this.fixResource = fixResource;
	}

	@Override
	public void parseQuote(Quote message) throws FieldNotFound {
		String barxSymbol = message.getSymbol().getValue();
		// The cache is filled only when the market lookup succeeds, so a pair registered later is
		// still found on a later quote.
		FxPair tradable = tradableByBarxSymbolMap.get(barxSymbol);
		if (tradable == null) {
			Pair<Currency, Currency> currencyPair = BarxQuoteParser.generateCurrencyPair(message.getSymbol().getValue());
			String tradableId = BarxQuoteParser.generateTradableId(currencyPair);
			FxMarket fxMarket = fixResource.getMarketsManager().getFxMarket();
			tradable = fxMarket.getById(tradableId);
			if (tradable != null)
				tradableByBarxSymbolMap.put(barxSymbol, tradable);
		}
		if (tradable != null)
			BarxQuoteParser.updateTradableWithQuoteData(tradable, message, fixResource.getListeners().tradableChange);

		// Recorded even when no tradable was found; a repeated request ID is overwritten with the
		// latest symbol.
		quoteIdToTradableMap.put(message.getQuoteReqID().getValue(), barxSymbol);
	}

	@Override
	public void parseQuoteCancel(QuoteCancel message) throws FieldNotFound {
		String quoteId = message.getQuoteReqID().getValue();
		String barxSymbol = quoteIdToTradableMap.get(quoteId);
		if (barxSymbol != null) {
			FxPair tradable = tradableByBarxSymbolMap.get(barxSymbol);
			if (tradable != null) { // clean-up tradable
				// Prices and sizes are zeroed and the quote ID is cleared; minimum sizes, forward
				// points and spot rates keep their last values.
				tradable.setBidAmount(0);
				tradable.setAskAmount(0);
				tradable.setBid(0);
				tradable.setAsk(0);
				tradable.lastQuoteId = null;
				fixResource.getListeners().tradableChange.tradableChanged(
						tradable, BidAskChange.both, BarakTimestamp.now());				
			}
		}
	}

	/**
	 * @param fixResource the fixResource to set
	 */
	public void setFixResource(AbstractFixResource fixResource) {
		// Also called from BarxFixDataProcessor.requestFixData with the resource that parseQuote
		// and parseQuoteCancel read.
		this.fixResource = fixResource;
	}
}
