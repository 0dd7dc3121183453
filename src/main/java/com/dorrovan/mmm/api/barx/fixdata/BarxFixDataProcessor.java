/*
 * Loads the initial FX pairs from Barx. requestFixData collects the distinct lead/base pairs of
 * the selected FX groups, records how many there are and sends quote requests for them. The first
 * quote for each pair creates, registers and fills an FxPair. When the count of new pairs reaches
 * the expected number, the listener is told the data is processed. requestFixData must run first,
 * because it sets the fields that handleQuoteMessage reads.
 */
package com.dorrovan.mmm.api.barx.fixdata;

import com.dalrolio.capital.model.entity.FxPair;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.util.Pair;
import com.dalrolio.capital.util.TradableFactory;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.barx.BarxQuoteParser;
import com.dorrovan.mmm.api.barx.marketdata.BarxMarketDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.AbstractFixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.model.markets.FxMarket;
import com.dorrovan.mmm.model.tradablegroups.FxTradableGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.fix42.Quote;

public class BarxFixDataProcessor extends AbstractFixDataProcessor {

	/**
	 * Barx FIX resource
	 */
	private AbstractFixResource fixResource;
	/** 
	 * FIX data process listener 
	 */
	private FixDataProcessListener listener;
	/**
	 * Quote counter
	 */
	private AtomicInteger counter = new AtomicInteger();
	/**
	 * Expected number of quotes to be received from Barx
	 */
	private int expectedSize;

	/**
	 * initiates data request
	 * 
	 * @param listener
	 * @param tradableGroupPredicate 
	 * @throws Exception 
	 */
	@Override
	public void requestFixData(AbstractFixResource fixResource, FixDataProcessListener listener, Predicate<TradableGroup> tradableGroupPredicate) throws Exception {
		this.fixResource = fixResource;
		this.listener = listener;
		((BarxMarketDataProcessor)fixResource.getMarketDataProcessor()).setFixResource(fixResource);
		
		// Reset so that a repeated request counts its replies from zero.
		counter.set(0);

		// extract lead/base currency pairs for all groups
		Set<Pair<Currency,Currency>> currencyPairs = new HashSet<>();
		List<TradableGroup> tradableGroups = Predicates.from(fixResource.getMarketsManager().getTradableGroups()).where(tradableGroupPredicate).asList();
		for (TradableGroup tradableGroup : tradableGroups) {
			if (tradableGroup instanceof FxTradableGroup) {
				FxTradableGroup fxTradableGroup = (FxTradableGroup)tradableGroup;
				currencyPairs.add(Pair.pairOf(fxTradableGroup.getLeadCurrency(), fxTradableGroup.getBaseCurrency()));
			}
		}
		// Set before sending, so each arriving quote is compared against this request's count.
		expectedSize = currencyPairs.size();
		
		// send request to Barx
		sendQuoteRequest(currencyPairs);
	}

	/**
	 * send quote request message to Barx
	 */
	private void sendQuoteRequest(Set<Pair<Currency, Currency>> currencyPairs) {
		List<Message> quoteRequests = (fixResource.getActiveProtocol()).quoteRequest(currencyPairs);
		for (Message quoteRequest : quoteRequests) {
			fixResource.sendMessage(quoteRequest);
		}
	}

	/**
	 * handle FIX quote message
	 * 
	 * @param message
	 * @throws FieldNotFound 
	 */
	@Override
	public void handleQuoteMessage(Quote message) throws FieldNotFound {
		Pair<Currency, Currency> currencyPair = BarxQuoteParser.generateCurrencyPair(message.getSymbol().getValue());
		final String tradableId = BarxQuoteParser.generateTradableId(currencyPair);

		FxMarket fxMarket = fixResource.getMarketsManager().getFxMarket();

		// Only the first quote for a pair registers and counts; later quotes for an already
		// registered pair are ignored here.
		if (fxMarket.getById(tradableId) == null) {
			// The settlement date stays empty when the quote carries none.
			String settDate = "";
			if (message.isSetFutSettDate()) {
				settDate = message.getFutSettDate().getValue();
			}
			FxPair tradable = TradableFactory.createTradable(tradableId, currencyPair.getFirst(), currencyPair.getSecond(), Exchange.Forex);
			tradable.setFutureSettlementDate(settDate);
			fxMarket.register(tradableId, tradable);
			BarxQuoteParser.updateTradableWithQuoteData(tradable, message, fixResource.getListeners().tradableChange);

			int numOfReceivedQuotes = counter.incrementAndGet();

			// Equality makes this fire once, on the quote that completes the set; the callback
			// goes to the global timer with zero delay rather than running inside this handler.
			if (numOfReceivedQuotes == expectedSize) {
				GlobalTimer.getInstance().scheduleTask(
						new ScheduledTask() {
							@Override
							public void onTimer() {
								listener.fixDataProcessed();
							}
						}, 0L);
			}
		}
	}
}
