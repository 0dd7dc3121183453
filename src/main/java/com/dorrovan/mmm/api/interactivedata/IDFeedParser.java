/*
 * Wraps an ID feed connection behind a few calls. In main it also runs a standalone session that
 * discovers ESX option contracts on Eurex and subscribes to each one. The constructor wires a
 * ticker and trading-condition processor, built on the given markets manager, into a feed from
 * IDFeedFactory; connect, listen, queryWildCard and subscribe then delegate to that feed. main
 * must connect and start listening before it polls for login and sends its query. The query's
 * reply handler builds contracts from key/value pairs and passes them to a fix-data manager. On
 * completion it turns them into markets and subscribes every option.
 */
package com.dorrovan.mmm.api.interactivedata;

import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.LazyMap;
import com.dalrolio.capital.util.header.Node;
import com.google.common.collect.ImmutableSet;
import com.dorrovan.mmm.api.gen.fh.listeners.IndicatorChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDFeedFactory;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDKeyVal;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDMessage;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDQueryReplyListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.IDTickerAndTCChangedProcessor;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDExchange;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradableExtExtractor;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.ExpiryMonth;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.SimpleSkewUpdater;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class IDFeedParser {
    private static final Logger log = Logger.getLogger(IDFeedParser.class);

    private final IDFeed feed;

    public IDFeedParser(MarketsManager marketsManager) {
        // Per-exchange map of stock id to original stock id, shared with the processor; the create
        // override gives each exchange its own empty HashMap on first lookup.
        Map<IDExchange, Map<String, String>> externalExchangesStockIdToOrigStockIdMap =
                new LazyMap<IDExchange, Map<String, String>>() {
                    @Override
                    protected Map<String, String> create(IDExchange key) {
                        return new HashMap<>();
                    }
                };
        // The listener collections are created here and kept nowhere else in this class, so
        // nothing else in it receives the processor's change events.
        IDTickerAndTCChangedProcessor tcParser = new IDTickerAndTCChangedProcessor(marketsManager, externalExchangesStockIdToOrigStockIdMap,
                new TradableChangeListeners(), new TickerChangeListeners(), new RawBidAskChangeListeners(),
                new TradingPhaseChangeListeners(), new IndicatorChangeListeners());
        feed = IDFeedFactory.create(tcParser, null);
    }

    public void connect() throws IOException {
        feed.connect();
    }

    public void disconnect() throws IOException {
        feed.disconnect();
    }

    public void listen() {
        // Returns at once. A thread inherits daemon status from its creator, so when started from
        // main this thread is non-daemon and keeps the JVM running after main returns.
        new Thread(feed.getParseFeedTask(), "IDListener").start();
    }

    public void queryWildCard(IDExchange source, String symbolRegExp, IDQueryReplyListener qrListener) throws IOException {
        // Like subscribe, this always uses the slow feed type.
        feed.queryWildCard(source, symbolRegExp, qrListener, IDFeed.FeedType.slow);        
    }

    public void subscribe(IDExchange source, String symbol) throws IOException {
        feed.snapAndSubscribe(source, symbol, IDFeed.FeedType.slow);
    }

    public static void main(String[] args) throws IOException {
        DOMConfigurator.configure("./log4j.xml");
        // Switches off skew updating through the static flag before any markets are built.
        SimpleSkewUpdater.shouldUpdateSkew = false;

        // Twelve ESX options groups for month settings 0 through 11; only the month 0 group is
        // given false as its third argument.
        final Set<TradableGroup> inflatedTradableGroups = ImmutableSet.<TradableGroup>builder()
                .add(new OptionsGroup(TABaseAsset.ESX, new MonthSettingsImpl(0), false),
                        new OptionsGroup(TABaseAsset.ESX, new MonthSettingsImpl(1), true),
                        new OptionsGroup(TABaseAsset.ESX, new MonthSettingsImpl(2), true),
                        new OptionsGroup(TABaseAsset.ESX, new MonthSettingsImpl(3), true),
                        new OptionsGroup(TABaseAsset.ESX, new MonthSettingsImpl(4), true),
                        new OptionsGroup(TABaseAsset.ESX, new MonthSettingsImpl(5), true),
                        new OptionsGroup(TABaseAsset.ESX, new MonthSettingsImpl(6), true),
                        new OptionsGroup(TABaseAsset.ESX, new MonthSettingsImpl(7), true),
                        new OptionsGroup(TABaseAsset.ESX, new MonthSettingsImpl(8), true),
                        new OptionsGroup(TABaseAsset.ESX, new MonthSettingsImpl(9), true),
                        new OptionsGroup(TABaseAsset.ESX, new MonthSettingsImpl(10), true),
                        new OptionsGroup(TABaseAsset.ESX, new MonthSettingsImpl(11), true)
                ).build();
        final MarketsManager marketsManager = new MarketsManager(inflatedTradableGroups, null);

        IDFeedParser feedParser = new IDFeedParser(marketsManager);

        feedParser.connect();
        feedParser.listen();
        // Polls the login state with Stuff.zzz(1000) between checks and no timeout, so main waits
        // here for as long as login does not happen.
        while (!feedParser.feed.isLoggedIn()) {
            Stuff.zzz(1000);
        }


        final OptionFixDataManager fixDataManager = new OptionFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);
		feedParser.queryWildCard(IDExchange.Eurex_L1, "{^OESX.*}", new IDQueryReplyListener() {
            @Override
            public boolean replyReceived(IDMessage msg) {
                // The contract is local to one message, so its symbol, close price, strike and
                // expiry must arrive in the same reply; price, strike or expiry keys seen before a
                // matching Symbol key are ignored.
                Contract contract = null;
                // Walks the message's key/value nodes, starting after the list head and stopping
                // at the first header node.
                for (Node<IDKeyVal> node = msg.keyvals.next(); node.isNotHeader(); node = node.next()) {
                    IDKeyVal kv = node.value;

                    // Keys without a recognised token are skipped first, because switching on a
                    // null enum would throw NullPointerException.
                    if (kv.safeToken == null) continue;
                    switch (kv.safeToken) {
                        case QueryStatus:
                            // Collected contracts are processed and markets initialised before the
                            // lookup below, so getOptionsMarket works on the contracts gathered
                            // from earlier replies.
                            fixDataManager.processCollectedFixData(IDTradableExtExtractor.extractor);
                            marketsManager.initializeMarkets(null);

                            OptionsMarket optionsMarket = marketsManager.getOptionsMarket(TABaseAsset.ESX);
                            // With no ESX options market nothing is subscribed, but the query is
                            // still ended.
                            if (optionsMarket != null) {
                                final Collection<StockOption> allOESXOptions = optionsMarket.getAllTradables();
                                for (StockOption option : allOESXOptions) {
                                    try {
                                        // A failed subscription is reported, and the loop moves on
                                        // to the next option.
                                        feedParser.subscribe(IDExchange.Eurex_L1, option.getId());
                                    } catch (IOException e) {
                                        PlatformUIUtils.reportException(e, "Subscribe");
                                    }
                                }
                            }

                            // terminate the query - we got wildcard query reply
                            return true;
                        case Symbol:
                            final String symbol = kv.value;

                            // looking for OESX options, so that we can make assumptions about their symbol format
                            if (symbol.charAt(4) == '\\') {
                                // The month code also tells call from put, since calls and puts
                                // use separate month-code sets with separate translators.
                                char monthCode = symbol.charAt(5);
                                boolean call = EurexMonthCodes.isCallMonthCode(monthCode);
								ContractType contractType = call ? ContractType.Call : ContractType.Put;
								ExpiryMonth month = call ? EurexMonthCodes.CallExpiryMonths.translate(monthCode) :
										EurexMonthCodes.PutExpiryMonths.translate(monthCode);

	                            // A later Symbol key in the same message replaces the contract
	                            // being built. A symbol without the backslash at that position
	                            // leaves the previous contract in place.
	                            contract = new Contract(symbol, Exchange.Eurex, TABaseAsset.ESX, contractType);
	                            contract.month = month.name();
	                            contract.baseAssetMult = TABaseAsset.ESX.getBaseAssetMultiplier();
                            }
                            break;
                        case YestTradeClosePrice:
                            if (contract == null) break; // no OESX option symbol came before this key
	                        contract.basePrice = TypeFormat.parseFloat(kv.value);
                            break;
                        case Strike:
                            if (contract == null) break;
	                        contract.strike = TypeFormat.parseFloat(kv.value);
                             break;
                        case ExpirationDate:
                            if (contract == null) break;
                            // The expiry arrives as a yyyyMMdd string, so its first four
                            // characters become the year string.
                            contract.year = kv.value.substring(0, 4);
                            contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", kv.value);
	                        Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
	                        // The day count from today's market date at 00:00:00 to the expiry
	                        // date, minus one, with any fraction dropped by the int cast.
	                        contract.daysToExpiry = (int)DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime())-1;

                             // Contracts are added only on ExpirationDate, so a message without
                             // that key contributes none, and one with two such keys adds the same
                             // object twice.
                             fixDataManager.addContract(contract);
                            break;
                    }
                }
                // Returning false keeps the query open for further replies until one carries
                // QueryStatus.
                return false;
            }
        });
    }
}
