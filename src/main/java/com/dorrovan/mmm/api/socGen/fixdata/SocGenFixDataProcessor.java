/*
 * Builds SocGen FX tradables from quote snapshots. requestFixData collects the distinct lead/base
 * currency pairs of the SocGen FX groups that pass a predicate, sends quote requests for them and
 * records how many it expects. Each full refresh for a pair not yet in the FX market creates,
 * registers and prices a new tradable and increments a shared counter. When the counter reaches
 * the expected count, the listener is told that fixed data is done. requestFixData must run before
 * parseMarketData, since it sets the resource and listener used there, and snapshots after
 * completion are ignored.
 */
package com.dorrovan.mmm.api.socGen.fixdata;

import com.dalrolio.capital.model.entity.FxPair;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.util.Pair;
import com.dalrolio.capital.util.TradableFactory;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.AbstractFixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.socGen.marketdata.SocGenMarketDataProcessor;
import com.dorrovan.mmm.model.markets.FxMarket;
import com.dorrovan.mmm.model.tradablegroups.FxTradableGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.fix44.MarketDataSnapshotFullRefresh;

public class SocGenFixDataProcessor extends AbstractFixDataProcessor {
    private static final Logger log = Logger.getLogger(SocGenFixDataProcessor.class);
    private AbstractFixResource fixResource;
    private FixDataProcessListener listener;
    /**
     * Counts snapshots that created a new tradable since the last requestFixData. Because it is
     * atomic, concurrent snapshots each get a distinct number and only one of them sees the
     * expected size.
     */
    private AtomicInteger counter = new AtomicInteger();
    private int expectedSize;
    /**
     * Once true, parseMarketData returns at once; requestFixData never sets it back to false.
     */
    private boolean fixedDataProcessed = false;

    @Override
    public void requestFixData(final AbstractFixResource fixResource, final FixDataProcessListener listener,
                               final Predicate<TradableGroup> tradableGroupPredicate) throws Exception {
        this.fixResource = fixResource;
        this.listener = listener;

        ((SocGenMarketDataProcessor)fixResource.getMarketDataProcessor()).setFixResource(fixResource);
        counter.set(0);
        final Set<Pair<Currency, Currency>> currencyPairs = new HashSet<Pair<Currency, Currency>>();

        List<TradableGroup> tradableGroups = Predicates.from(fixResource.getMarketsManager().getTradableGroups())
                .where(tradableGroupPredicate).asList();
        for (final TradableGroup tradableGroup : tradableGroups) {
            if (tradableGroup instanceof FxTradableGroup) {
                final FxTradableGroup fxTradableGroup = (FxTradableGroup) tradableGroup;
                // Groups with no exchange or another exchange are skipped, and groups that are not
                // FX groups are ignored.
                if (fxTradableGroup.getExchange() == null || !fxTradableGroup.getExchange().equals(Exchange.SocGen)) {
                    continue;
                }
                // The set removes duplicates, so two groups on EUR/USD give one pair and an
                // expected count of one.
                currencyPairs.add(Pair.pairOf(fxTradableGroup.getLeadCurrency(), fxTradableGroup.getBaseCurrency()));
            }
        }
        // The expected size is the number of distinct pairs, and completion fires when the counter
        // reaches it. If no pairs exist, expectedSize is 0 and completion fires at once.
        expectedSize = currencyPairs.size();
        // Requests are sent before the zero check, so with no pairs an empty set is still passed
        // to quoteRequest.
        sendQuoteRequest(currencyPairs);
        // This completion runs directly on the calling thread, unlike the snapshot path, which
        // goes through the timer.
        if (expectedSize == 0) {
            log.info("Fixed Data Processed");
            fixedDataProcessed = true;
            listener.fixDataProcessed();
        }
    }

    private void sendQuoteRequest(final Set<Pair<Currency, Currency>> currencyPairs) {
        final List<Message> quoteRequests = fixResource.getActiveProtocol().quoteRequest(currencyPairs);
        for (final Message quoteRequest : quoteRequests) {
            fixResource.sendMessage(quoteRequest);
        }
    }

    @Override
    public void parseMarketData(final MarketDataSnapshotFullRefresh message) throws FieldNotFound {
        if (fixedDataProcessed) {
            return;
        }
        // The symbol is read as LEAD/BASE, e.g. "EUR/USD".
        final String symbol = message.getSymbol().getValue();
        final Pair<Currency, Currency> currencyPair = generateCurrencyPair(symbol);

        final FxMarket fxMarket = fixResource.getMarketsManager().getFxMarket();
        FxPair tradable = fxMarket.getByCurrency(currencyPair.getFirst(), currencyPair.getSecond(), Exchange.SocGen);
        // A snapshot for a pair already in the market, such as a repeated refresh, is not counted
        // and is not applied to the tradable here.
        if (tradable == null) {
            final String tradableId = generateTradableId(currencyPair);

            tradable = TradableFactory.createTradable(tradableId, currencyPair.getFirst(), currencyPair.getSecond(), Exchange.SocGen);
            // Attaches a SocGen holder for bid and ask quote ids and prices.
            tradable.ext = new SocGenTradableExt();
            fxMarket.register(tradableId, tradable);
            SocGenMarketDataProcessor.updateMarketData(tradable, message, fixResource.getListeners().tradableChange);
            // With three expected pairs, the third new tradable returns 3 and schedules
            // completion. A new pair outside the requested set is counted as well.
            int numOfReceivedQuotes = counter.incrementAndGet();
            if (numOfReceivedQuotes == expectedSize) {
                // Completion is scheduled on the global timer with zero delay rather than called
                // inline.
                GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {

                    @Override
                    public void onTimer() {
                        log.info("Fixed Data Processed");
                        fixedDataProcessed = true;
                        listener.fixDataProcessed();
                    }
                }, 0);
            }
        }
    }

    public static Pair<Currency, Currency> generateCurrencyPair(final String symbol) {
        // A symbol without "/" splits into one element, and split[1] then throws
        // ArrayIndexOutOfBoundsException.
        final String[] split = symbol.split("/");
        final Currency leadCurrency = Currency.fromBloombergName(split[0]);
        final Currency baseCurrency = Currency.fromBloombergName(split[1]);
        return Pair.pairOf(leadCurrency, baseCurrency);
    }

    public static String generateTradableId(final Pair<Currency, Currency> currencyPair) {
        // The exchange is fixed to SocGen, so the id is the FxPair name for this pair on SocGen.
        return FxPair.generateName(currencyPair.getFirst(), currencyPair.getSecond(), Exchange.SocGen);
    }
}
