/*
 * Turns FIX 4.4 full-refresh market data snapshots into bid/ask updates on FxPair tradables and
 * tells the tradable change listeners what moved. parseMarketData resolves the message symbol to
 * an FxPair, through a cache first and the FX market lookup second, then hands the message to
 * updateMarketData. updateMarketData writes prices and amounts onto the tradable and also stores
 * each side's quote id and exact price text in the tradable's ext, where order building reads them
 * back. fixResource must be set, through subscribeForMarketData or setFixResource, before any
 * snapshot is parsed, because it supplies both the markets manager and the listeners.
 */
package com.dorrovan.mmm.api.socGen.marketdata;

import com.dalrolio.capital.model.entity.FxPair;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.util.Pair;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.marketdata.AbstractMarketDataProcessor;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.socGen.fixdata.SocGenFixDataProcessor;
import com.dorrovan.mmm.api.socGen.fixdata.SocGenTradableExt;
import com.dorrovan.mmm.model.markets.FxMarket;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.field.MDEntryPx;
import quickfix.field.MDEntrySize;
import quickfix.field.MDEntryType;
import quickfix.fix44.MarketDataRequestReject;
import quickfix.fix44.MarketDataSnapshotFullRefresh;

public class SocGenMarketDataProcessor extends AbstractMarketDataProcessor {

    private final static Logger log = Logger.getLogger(SocGenMarketDataProcessor.class);

    private AbstractFixResource fixResource;
    /**
     * Symbol to FxPair cache; only successful lookups are stored, so a symbol that cannot be
     * resolved is looked up again on every snapshot.
     */
    private Map<String, FxPair> tradableBySymbolMap = new HashMap<String, FxPair>();

    @Override
    public void subscribeForMarketData(AbstractFixResource fixResource, Predicate<Tradable> tradablePredicate) {
        // Only records the resource that later supplies the markets manager and the listeners; no
        // request is sent from here.
        this.fixResource = fixResource;
    }

    @Override
    public void parseMarketData(MarketDataSnapshotFullRefresh message) throws FieldNotFound {

        String symbol = message.getSymbol().getValue();

        FxPair tradable = tradableBySymbolMap.get(symbol);

        if (tradable == null) {

            Pair<Currency, Currency> currencyPair = SocGenFixDataProcessor.generateCurrencyPair(symbol);
            FxMarket fxMarket = fixResource.getMarketsManager().getFxMarket();

            // With no FX market available nothing is cached and this snapshot is dropped; the
            // lookup is retried on the next one.
            if (fxMarket != null) {
                tradable = fxMarket.getByCurrency(currencyPair.getFirst(), currencyPair.getSecond(), Exchange.SocGen);
                if (tradable != null) {
                    tradableBySymbolMap.put(symbol, tradable);
                }
            }

        }

        // Snapshots whose symbol maps to no tradable are ignored without a log entry.
        if (tradable != null) {
            updateMarketData(tradable, message, fixResource.getListeners().tradableChange);
        }
    }

    @Override
    public void parseMarketDataRequestReject(MarketDataRequestReject message) throws FieldNotFound {

        // A reject without a Text field produces no report at all.
        if (message.isSetText()) {
            PlatformUIUtils.reportErrorMsg("Received reject for market data request, error=" + message.getText().getValue());
        }
    }

    /**
     * Applies every entry of one snapshot to the tradable and fires at most one listener call per
     * snapshot. If a snapshot carries two entries for the same side, the later entry overwrites
     * both the values and the change flags of the earlier one.
     */
    public static void updateMarketData(FxPair tradable, MarketDataSnapshotFullRefresh message,
                                        TradableChangeListeners listeners) throws FieldNotFound {

        int groupsNum = message.getNoMDEntries().getValue();
        MarketDataSnapshotFullRefresh.NoMDEntries group = new MarketDataSnapshotFullRefresh.NoMDEntries();

        boolean bidChanged = false;
        boolean bidAmountChanged = false;
        boolean askChanged = false;
        boolean askAmountChanged = false;

        // FIX repeating groups are numbered from 1, so the loop runs 1..NoMDEntries inclusive; a
        // count of zero skips the loop and no listener is called.
        for (int i = 1; i <= groupsNum; i++) {

            message.getGroup(i, group);

            char entryType = group.getChar(MDEntryType.FIELD);
            String quoteId = group.getQuoteEntryID().getValue();
            // The cast throws ClassCastException if the tradable's ext is not a SocGenTradableExt.
            SocGenTradableExt ext = (SocGenTradableExt)tradable.ext;

            switch (entryType) {
            case MDEntryType.BID:
                float bid = (float) group.getDouble(MDEntryPx.FIELD);
                // Size is rounded to the nearest whole unit, e.g. 1000000.6 becomes 1000001.
                int bidAmount = (int) Math.round(group.getDouble(MDEntrySize.FIELD));
                bidChanged = tradable.setBid(bid);
                bidAmountChanged = tradable.setBidAmount(bidAmount);
                ext.bidQuoteId = quoteId;
                // The text of the price field is kept alongside the float, so an order later sends
                // the price exactly as quoted instead of a float-rounded value.
                ext.bidPrice = group.getMDEntryPx().getObject().toString(); // fix the price for the quote
                break;
            case MDEntryType.OFFER:
                float ask = (float) group.getDouble(MDEntryPx.FIELD);
                int askAmount = (int) Math.round(group.getDouble(MDEntrySize.FIELD));
                askChanged = tradable.setAsk(ask);
                askAmountChanged = tradable.setAskAmount(askAmount);
                ext.askQuoteId = quoteId;
                ext.askPrice = group.getMDEntryPx().getObject().toString(); // fix the price for the quote
                break;
            default:
                // Unknown entry types are logged and skipped, and the flags of the other entries
                // are kept.
                log.warn("Unknown entry type " + entryType + " for tradable " + tradable.getStringID());
                break;
            }
        }


        // The listeners are only called when at least one of the four values actually changed.
        BidAskChange change = BidAskChange.fromBooleans(bidChanged, askChanged, bidAmountChanged, askAmountChanged);
        if (change != BidAskChange.none) {
            listeners.tradableChanged(tradable, change, BarakTimestamp.now());
        }
    }

    public void setFixResource(AbstractFixResource fixResource) {
        this.fixResource = fixResource;
    }
}
