/*
 * Collects Liffe standing data for futures, options and futures strategies from snapshot streams
 * and hands it to the inherited fix-data managers. setPacket runs before parse for each packet. A
 * refresh_start packet opens collection for its stream id, and parse accepts outright and strategy
 * standing-data messages only while the current packet's stream is open. A refresh_end packet
 * closes the stream, after a 5000 ms delay when the Liffe feed source is Manager. Once the number
 * of closed streams equals the number of registered feeds, postFixDataProcessing runs. Outright
 * futures and options record each symbol's month and year, which strategy messages later need to
 * resolve their legs, and feed descriptors per snapshot stream id are built once from parallel
 * property arrays when the class loads.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.BaseAssetFixDataCTX;
import com.dorrovan.mmm.api.liffe.feedhandler.LiffeFeedHandler;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeFeedDesc;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeProductFeeds;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.enums.LiffeMessageType;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffeMarketPacket;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffePacket;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffeSnapshotType;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeProperties;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeTradableExtExtractor;
import com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets.LiffeBaseAssetExt;
import com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets.LiffeOptionsExt;
import com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets.LiffeStreamId;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.fixdata.OptionFixDataFilter;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;

public class LiffeFixedDataParser extends AbstractFixedDataParser {
    private static final Logger log = Logger.getLogger(LiffeFixedDataParser.class);
    /**
     * Configured expiry day strings per base asset and month; a value that parses to 0 counts as
     * absent, and the day is computed instead.
     */
    private static final Map<BaseAsset, Map<Month, String>> futuresExpirationDays = GlobalProperties.getInstance()
        .getFuturesExpirationDays();

    /**
     * Filled once during class initialization; if the property arrays differ in length,
     * loadProductDescs throws and the class fails to load.
     */
    protected static final Map<Integer, ProductFeeds> productFeedsBySnapshotStreamId = loadProductDescs();
    /**
     * The packet most recently given to setPacket; parse reads its stream id, so setPacket must
     * run before parse for each packet.
     */
    protected LiffePacket packet;
    /**
     * Feeds added by registerFeed; its size is the number of streams that must finish a snapshot
     * before post-processing runs.
     */
    protected final Header<Feed> feeds = new Header<Feed>();

    /**
     * Symbol to expiry month and year, filled by parseFuture and parseOption and read by
     * parseSpread to resolve strategy legs, so a leg's outright data must arrive before its
     * strategy.
     */
    protected Map<String, MonthYear> symbolToMonthYear = new HashMap<String, MonthYear>();
    /**
     * Stream ids between refresh_start and refresh_end; only messages on these streams are parsed.
     */
    private Set<Integer> inProgress = new HashSet<Integer>();
    /**
     * Stream ids whose snapshot has ended; a later refresh_start for them is ignored, so each
     * stream is collected once.
     */
    private Set<Integer> done = new HashSet<Integer>();
    private LiffeFeedHandler feedHandler;

    public LiffeFixedDataParser(MarketsManager marketsManager, LiffeFeedHandler feedHandler) {
        super(marketsManager, feedHandler, LiffeTradableExtExtractor.extractor);
        this.feedHandler = feedHandler;
        createProductFeeds();
    }

    /**
     * Each option and future base asset is mapped to the preloaded product feeds of its snapshot
     * stream.
     */
    private void createProductFeeds() {
        // Iteration starts at the node after the header and stops when it comes back round to the
        // header.
        for (Node<BaseAssetFixDataCTX> node = optBaseAssets.next(); node.isNotHeader(); node = node.next()) {
            createProductFeed(node.value.baseAsset, TradableType.option);
        }

        for (Node<BaseAssetFixDataCTX> node = futBaseAssets.next(); node.isNotHeader(); node = node.next()) {
            createProductFeed(node.value.baseAsset, TradableType.future);
        }
    }

    private void createProductFeed(BaseAsset baseAsset, TradableType tradableType) {
        // The handler maps a base asset and tradable type to stream ids; only the snapshot id is
        // used to find the preloaded product feeds.
        LiffeStreamId streamId = feedHandler.getStreamId(baseAsset, tradableType);
        ProductFeeds feeds = productFeedsBySnapshotStreamId.get(streamId.snapshotStreamId);
        // A base asset whose snapshot stream id has no entry in the loaded properties gets no
        // product feed.
        if (null != feeds) {
            addProductIfNotExists(feeds);
        }
    }

    @Override
    public void registerFeed(Feed feed) {
        // Each registered feed raises the number of finished snapshots that stopSnapshotInner
        // waits for.
        this.feeds.addLast(feed);
    }

    @Override
    public void setPacket(Object packet, String ipAndPort) {
        // The second cast requires a LiffeMarketPacket; any other packet type throws
        // ClassCastException here.
        this.packet = (LiffePacket) packet;
        LiffeMarketPacket marketPacket = (LiffeMarketPacket) packet;
        // Packets of other snapshot types only replace the current packet.
        if (LiffeSnapshotType.refresh_start.equals(marketPacket.type)) {
            log.info("***refresh_start last seq num=" + marketPacket.lastSeqNum);
            startSnapshot(marketPacket.header.streamId);
        } else if (LiffeSnapshotType.refresh_end.equals(marketPacket.type)) {
            log.info("***refresh_end");
            stopSnapshot(marketPacket.header.streamId);
        }
    }

    @Override
    public void parse(Object msgObj) {
        // Messages are dropped once all fixed data is processed, or when the current packet's
        // stream has no open snapshot.
        if (fixedDataProcessed || !inProgress.contains(packet.header.streamId)) {
            return;
        }
        Message message = (Message) msgObj;
        String msgTemplateName = message.getTemplate().getName();
        // Only the two standing-data templates are handled; the flag tells parseFixData whether
        // the message is a strategy.
        if (LiffeMessageType.OutrightStandingData.name().equals(msgTemplateName)) {
            parseFixData(false, message);
        } else if (LiffeMessageType.StrategyStandingData.name().equals(msgTemplateName)) {
            parseFixData(true, message);
        }
    }

    public void startSnapshot(int serviceId) {
        // Ignored once processing is finished or after this stream has already completed, so a
        // repeated refresh cycle does not collect the same stream twice.
        if (fixedDataProcessed || done.contains(serviceId)) {
            return;
        }
        inProgress.add(serviceId);
    }

    public void stopSnapshot(int serviceId) {

        // With the Manager feed source the close waits 5000 ms, and messages for this stream are
        // still accepted during that time; with any other source the stream closes at once.
        if (LiffeProperties.instance.getFeedSource().equals(FeedSource.Manager)) {
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                @Override
                public void onTimer() {
                    stopSnapshotInner(serviceId);
                }
            }, 5000L);
        } else {
            stopSnapshotInner(serviceId);
        }
    }

    private void stopSnapshotInner(int serviceId) {

        // A refresh_end without a matching refresh_start, or a repeated one, changes nothing.
        if (inProgress.contains(serviceId)) {
            done.add(serviceId);
            inProgress.remove(serviceId);

            // Example: with three registered feeds, post-processing runs when the third distinct
            // stream finishes.
            if (done.size() == feeds.size()) {
               postFixDataProcessing();
            }
        }
    }

    private void parseFixData(boolean isStrategy, Message message) {
        // A null type means the message is neither an option nor a future.
        TradableType type = LiffeParseUtils.getTradableType(message);
        if (type == null) {
            log.debug("Not handling fix data, received unknown tradable type (not options or futures)");
            return;
        }
        String productCode = message.getString("ProductCode");
        // The lookup also marks the base asset as having collected fix data when it matches by the
        // main symbol.
        BaseAsset baseAsset = type.isFuture() ? getFutureBaseAsset(productCode) : getOptionBaseAsset(productCode);
        if (baseAsset == null) {
            log.debug("Not handling fix data for product " + productCode + " (can't find corresponding base asset)");
            return;
        }

        switch (type) {

        case future:

            // Future strategies become multi-leg spreads; outright futures become single
            // contracts.
            if (isStrategy) {
               parseSpread(message, baseAsset);
            } else {
               parseFuture(message, baseAsset);
            }
            break;
        // Options go to parseOption whether they arrive as outright or strategy messages.
        case option:
            parseOption(message, baseAsset, productCode);
        default:
           log.debug("Not handling " + type + ", symbol=" + LiffeParseUtils.getSymbol(message));
        }
    }

    protected void parseFuture(Message message, BaseAsset baseAsset) {

        String symbol = LiffeParseUtils.getSymbol(message);
        Contract contract = new Contract(symbol, baseAsset.getExchange(), baseAsset, ContractType.Future);

        // ExpiryDate is an integer in yyyyMMdd form, and a day of 00 means no day is given.
        // Example: 20240300 gives month 03 and year 2024.
        String monthYear = "" + message.getInt("ExpiryDate");
        Month month = Month.fromId(Integer.parseInt(monthYear.substring(4, 6)));
        contract.month = month.name();
        contract.year = monthYear.substring(0, 4);

        // Stored before the days-to-expiry filter, so a leg whose own contract is filtered out can
        // still be resolved in a strategy.
        symbolToMonthYear.put(symbol, new MonthYear(month, Integer.parseInt(contract.year)));

        contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();

        // No expiry day given: take the configured day or compute it within the month
        if (monthYear.endsWith("00")) {
            // Example: for ExpiryDate 20240300 with a configured value of 15 for March, monthYear
            // becomes 20240315. With no map, no March entry or a value of 0, the day comes from
            // DateUtils.getDayInMonth instead.
            Map<Month, String> monthStringMap = futuresExpirationDays.get(baseAsset);

            // EURIBOR passes a different day-of-week argument from every other base asset; the
            // week argument 3 below matches the one parseOption uses for monthly options.
            int dayOfWeek = (baseAsset == TABaseAsset.EURIBOR) ? 1 : 5;
            String days = (monthStringMap != null && monthStringMap.containsKey(month) && Integer.parseInt(monthStringMap
                    .get(month)) != 0) ? monthStringMap.get(month) : "" + DateUtils.getDayInMonth(dayOfWeek, 3, Integer
                    .parseInt(contract.year), month.getId());
            monthYear = monthYear.substring(0, 6) + days;
        }
        contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", monthYear);

        // calculate days to expiry
        Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
        // Day difference from market-time midnight to expiry, minus a per-base-asset number of
        // days, rounded to the nearest whole day.
        contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate
                .getTime())
                - GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));

        // Contracts outside the legal days-to-expiry range are dropped and never reach
        // futFixDataManager.
        if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry)) {
            return;
        }

        // The K300 feed source setting decides the starting state: a manager source starts
        // contracts as pre-trade and not traded.
        boolean isManager = GlobalProperties.getInstance().getK300FeedSource().isManager();
        contract.tradingPhase = isManager ? TradingPhase.PreTrade : TradingPhase.Normal;
        contract.tradingStatus = isManager ? TradingStatus.NotTraded : TradingStatus.Traded;

        futFixDataManager.addContract(contract);
    }

    protected void parseSpread(Message message, BaseAsset baseAsset) {
        List<MultiLegFixDataManager.LegContract> legContracts = new LinkedList<MultiLegFixDataManager.LegContract>();

        SequenceValue legs = message.getSequence("StrategyLegSubMsg");

        for (GroupValue leg : legs.getValues()) {
            String legSymbol = LiffeParseUtils.getSymbol(leg, true);
            MonthYear monthYear = symbolToMonthYear.get(legSymbol);
            // If a leg's details are missing, skip the whole strategy
            if (null == monthYear) {
                // Legs built so far are discarded, and nothing is added for this strategy.
                PlatformUIUtils.reportInfoMsg("Ignoring strategy fix data, couldn't find leg " + legSymbol
                        + " details");
                return;
            }

            Contract contract = new Contract(legSymbol, baseAsset.getExchange(), baseAsset, ContractType.Future);
            contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
            // Leg contracts are always marked normal and traded, unlike outright futures, whose
            // state depends on the feed source.
            contract.tradingPhase = TradingPhase.Normal;
            contract.tradingStatus = TradingStatus.Traded;

            // The ratio is built by LiffeParseUtils.getFloat from an integer value and its scale
            // code.
            float legRatio = LiffeParseUtils.getFloat(leg.getInt("LegRatio"), leg.getInt("LegRatioScaleCode"));
            // Any value other than B, including a missing one, makes the leg a sell.
            BuySell legBuySell = "B".equals(leg.getString("LegBuySell")) ? BuySell.buy : BuySell.sell;

            MultiLegFixDataManager.LegContract legContract = new MultiLegFixDataManager.LegContract(contract,
                    legBuySell, monthYear, legRatio);
            legContracts.add(legContract);
        }
        // The strategy's own symbol names the multi-leg contract, and its legs keep message order.
        MultiLegFixDataManager.MultiLegContract multiLegContract = new MultiLegFixDataManager.MultiLegContract(
                baseAsset, LiffeParseUtils.getSymbol(message), baseAsset.getExchange(),
                legContracts.toArray(new MultiLegFixDataManager.LegContract[legContracts.size()]));
        multiLegContract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
        multiLegContract.tradingPhase = TradingPhase.Normal;
        multiLegContract.tradingStatus = TradingStatus.Traded;
        mlFixDataManager.addContract(multiLegContract);
    }

    protected void parseOption(Message message, BaseAsset baseAsset, String productCode) {

        // Option messages with any other MsgType are ignored.
        if (message.getInt("MsgType") != 722) {
            return;
        }
        try {

            String symbol = LiffeParseUtils.getSymbol(message);

            // Any OptionType other than C gives a put.
            ContractType contractType = message.getString("OptionType").equals("C") ? ContractType.Call
                    : ContractType.Put;
            Contract contract = new Contract(symbol, baseAsset.getExchange(), baseAsset, contractType);

            String monthYear = "" + message.getInt("ExpiryDate");
            Month month = Month.fromId(Integer.parseInt(monthYear.substring(4, 6)));
            contract.month = month.name();
            contract.year = monthYear.substring(0, 4);

            // Recorded before the expiry filter, as in parseFuture.
            symbolToMonthYear.put(symbol, new MonthYear(month, Integer.parseInt(contract.year)));

            contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();

            // The casts require an option base asset to be a TABaseAsset whose Liffe extension is
            // a LiffeBaseAssetExt.
            LiffeBaseAssetExt ext = (LiffeBaseAssetExt) ((TABaseAsset) baseAsset).liffeExt;

            LiffeOptionsExt optionsExt = ext.optionsExt;
            // A product code equal to the extension's main symbol is the monthly series; any other
            // code is resolved to its period type through the extension.
            contract.periodType = optionsExt.symbol.equals(productCode) ? OptionPeriodType.Monthly : optionsExt
                    .getPeriodTypeByProductSymbol(productCode);

            // Monthly series use week 3, weekly indices 1 and 2 are kept, and higher indices shift
            // up by one. Example: index 2 gives week 2, index 3 gives week 4, index 4 gives week
            // 5.
            int week = !contract.periodType.isWeekly() ? 3 : (contract.periodType.index > 2) ? contract.periodType.index + 1
                    : contract.periodType.index;

            // No expiry day given: take the configured day or compute it from the period's week
            if (monthYear.endsWith("00")) {
                // Same day resolution as parseFuture, except that the computed day uses the
                // period's week; a non-zero configured day still takes precedence.
                Map<Month, String> monthStringMap = futuresExpirationDays.get(baseAsset);

                int dayOfWeek = (baseAsset == TABaseAsset.EURIBOR) ? 1 : 5;
                String days = (monthStringMap != null && monthStringMap.containsKey(month) && Integer.parseInt(monthStringMap
                        .get(month)) != 0) ? monthStringMap.get(month) : ""
                        + DateUtils.getDayInMonth(dayOfWeek, week, Integer.parseInt(contract.year), month.getId());
                monthYear = monthYear.substring(0, 6) + days;
            }
            contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", monthYear);

            // calculate days to expiry
            Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
            // Same days-to-expiry rule as parseFuture.
            contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate
                    .getTime())
                    - GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));

            if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry)) {
                return;
            }

            // Options are always marked normal and traded, whatever the feed source.
            contract.tradingPhase = TradingPhase.Normal;
            contract.tradingStatus = TradingStatus.Traded;
            // Example: an ExercisePrice of 42 with a strikeStep of 5 gives a strike of 210.
            contract.strike = message.getInt("ExercisePrice") * optionsExt.strikeStep;
            optFixDataManager.addContract(contract);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private BaseAsset getFutureBaseAsset(String code) {
        // The first future base asset whose Liffe futures symbol equals the code wins and is
        // marked as having collected fix data.
        for (Node<BaseAssetFixDataCTX> node = futBaseAssets.next(); node.isNotHeader(); node = node.next()) {
            TABaseAsset baseAsset = node.value.baseAsset;
            BaseAssetExt ext = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.Liffe);
            if ((ext instanceof LiffeBaseAssetExt) && ((LiffeBaseAssetExt) ext).futuresExt.symbol.equals(code)) {
                node.value.fixDataCollected = true;
                return baseAsset;
            }
        }
        // Null makes parseFixData skip the message.
        return null;
    }

    private BaseAsset getOptionBaseAsset(String code) {
        for (Node<BaseAssetFixDataCTX> node = optBaseAssets.next(); node.isNotHeader(); node = node.next()) {
            TABaseAsset baseAsset = node.value.baseAsset;
            BaseAssetExt ext = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.Liffe);
            // A match on the main options symbol marks fix data as collected.
            if ((ext instanceof LiffeBaseAssetExt) && ((LiffeBaseAssetExt) ext).optionsExt.symbol.equals(code)) {
                node.value.fixDataCollected = true;
                return baseAsset;
            }
            // Base assets enabled for weekly options also match the codes of their other period
            // series; this path returns without setting fixDataCollected.
            if (GlobalProperties.getInstance().useWeeklyOptions().containsKey(node.value.baseAsset)) {
                if ((ext instanceof LiffeBaseAssetExt)
                        && (((LiffeBaseAssetExt) ext).optionsExt.getPeriodTypeByProductSymbol(code) != null)) {
                    return baseAsset;

                }
            }
        }
        return null;
    }

    protected static Map<Integer, ProductFeeds> loadProductDescs() {
        // Each array holds one entry per product, and entry i of every array belongs to the same
        // product.
        String[] snapshotManagementAddress = LiffeProperties.instance.getSnapshotManagementAddress();
        String[] snapshotManagementPort = LiffeProperties.instance.getSnapshotManagementPort();
        String[] snapshotStreamId = LiffeProperties.instance.getSnapshotStreamId();
        String[] snapshotAddressA = LiffeProperties.instance.getSnapshotAddressA();
        String[] snapshotPortA = LiffeProperties.instance.getSnapshotPortA();
        String[] snapshotAddressB = LiffeProperties.instance.getSnapshotAddressB();
        String[] snapshotPortB = LiffeProperties.instance.getSnapshotPortB();
        String[] deltaAddressA = LiffeProperties.instance.getDeltaAddressA();
        String[] deltaPortA = LiffeProperties.instance.getDeltaPortA();
        String[] deltaAddressB = LiffeProperties.instance.getDeltaAddressB();
        String[] deltaPortB = LiffeProperties.instance.getDeltaPortB();
        String[] highLowSnapshotManagementAddress = LiffeProperties.instance.getHighLowSnapshotManagementAddress();
        String[] highLowSnapshotManagementPort = LiffeProperties.instance.getHighLowSnapshotManagementPort();
        String[] highLowSnapshotStreamId = LiffeProperties.instance.getHighLowSnapshotStreamId();
        String[] highLowSnapshotAddressA = LiffeProperties.instance.getHighLowSnapshotAddressA();
        String[] highLowSnapshotPortA = LiffeProperties.instance.getHighLowSnapshotPortA();
        String[] highLowSnapshotAddressB = LiffeProperties.instance.getHighLowSnapshotAddressB();
        String[] highLowSnapshotPortB = LiffeProperties.instance.getHighLowSnapshotPortB();
        String[] highLowAddressA = LiffeProperties.instance.getHighLowAddressA();
        String[] highLowPortA = LiffeProperties.instance.getHighLowPortA();
        String[] highLowAddressB = LiffeProperties.instance.getHighLowAddressB();
        String[] highLowPortB = LiffeProperties.instance.getHighLowPortB();

        // All 22 arrays must have the same length; otherwise the fatal exception below is thrown.
        if ((snapshotManagementAddress.length == snapshotManagementPort.length)
                && (snapshotManagementAddress.length == snapshotStreamId.length)
                && (snapshotManagementAddress.length == snapshotAddressA.length)
                && (snapshotManagementAddress.length == snapshotPortA.length)
                && (snapshotManagementAddress.length == deltaAddressA.length)
                && (snapshotManagementAddress.length == deltaPortA.length)
                && (snapshotManagementAddress.length == snapshotAddressB.length)
                && (snapshotManagementAddress.length == snapshotPortB.length)
                && (snapshotManagementAddress.length == deltaAddressB.length)
                && (snapshotManagementAddress.length == deltaPortB.length)
                && (snapshotManagementAddress.length == highLowSnapshotManagementAddress.length)
                && (snapshotManagementAddress.length == highLowSnapshotManagementPort.length)
                && (snapshotManagementAddress.length == highLowSnapshotStreamId.length)
                && (snapshotManagementAddress.length == highLowSnapshotAddressA.length)
                && (snapshotManagementAddress.length == highLowSnapshotPortA.length)
                && (snapshotManagementAddress.length == highLowAddressA.length)
                && (snapshotManagementAddress.length == highLowPortA.length)
                && (snapshotManagementAddress.length == highLowSnapshotAddressB.length)
                && (snapshotManagementAddress.length == highLowSnapshotPortB.length)
                && (snapshotManagementAddress.length == highLowAddressB.length)
                && (snapshotManagementAddress.length == highLowPortB.length)) {
            Map<Integer, ProductFeeds> res = new HashMap<Integer, ProductFeeds>();
            // Empty arrays give an empty map, so no product feeds are added later. A non-numeric
            // stream id or port throws NumberFormatException out of class initialization.
            for (int i = 0; i < snapshotStreamId.length; i++) {
                int streamId = Integer.parseInt(snapshotStreamId[i]);
                LiffeProductFeeds product = new LiffeProductFeeds(streamId, null, null);

                product.snapshotA = new LiffeFeedDesc(FeedType.Snapshot, FeedService.ServiceA, snapshotAddressA[i],
                        Integer.parseInt(snapshotPortA[i]));

                product.snapshotB = new LiffeFeedDesc(FeedType.Snapshot, FeedService.ServiceB, snapshotAddressB[i],
                        Integer.parseInt(snapshotPortB[i]));

                // Only the main snapshot feed gets the management address, port and stream id: A
                // when the main feed property is A, and B for any other value.
                LiffeFeedDesc snapshotFeed = (LiffeFeedDesc) ("A"
                        .equals(LiffeProperties.instance.getMainFeed()) ? product.snapshotA : product.snapshotB);
                snapshotFeed.mgmtAddress = snapshotManagementAddress[i];
                snapshotFeed.mgmtPort = Integer.parseInt(snapshotManagementPort[i]);
                snapshotFeed.streamId = streamId;

                product.deltaA = new LiffeFeedDesc(FeedType.Delta, FeedService.ServiceA, deltaAddressA[i],
                        Integer.parseInt(deltaPortA[i]));

                product.deltaB = new LiffeFeedDesc(FeedType.Delta, FeedService.ServiceB, deltaAddressB[i],
                        Integer.parseInt(deltaPortB[i]));

                product.highLowSnapshotA = new LiffeFeedDesc(FeedType.HighLowSnapshot, FeedService.ServiceA,
                        highLowSnapshotAddressA[i], Integer.parseInt(highLowSnapshotPortA[i]));

                product.highLowSnapshotB = new LiffeFeedDesc(FeedType.HighLowSnapshot, FeedService.ServiceB,
                        highLowSnapshotAddressB[i], Integer.parseInt(highLowSnapshotPortB[i]));

                // The main high/low snapshot feed takes its stream id from the high/low stream id
                // array, not from the snapshot stream id.
                LiffeFeedDesc highLowFeed = (LiffeFeedDesc) ("A"
                        .equals(LiffeProperties.instance.getMainFeed()) ? product.highLowSnapshotA
                        : product.highLowSnapshotB);

                highLowFeed.mgmtAddress = highLowSnapshotManagementAddress[i];
                highLowFeed.mgmtPort = Integer.parseInt(highLowSnapshotManagementPort[i]);
                highLowFeed.streamId = Integer.parseInt(highLowSnapshotStreamId[i]);

                product.highLowA = new LiffeFeedDesc(FeedType.HighLow, FeedService.ServiceA, highLowAddressA[i],
                        Integer.parseInt(highLowPortA[i]));

                product.highLowB = new LiffeFeedDesc(FeedType.HighLow, FeedService.ServiceB, highLowAddressB[i],
                        Integer.parseInt(highLowPortB[i]));

                // Keyed by snapshot stream id; a repeated id replaces the earlier product.
                res.put(streamId, product);
            }

            return res;
        }

        // Thrown during class initialization, so the class fails to load.
        throw new PlatformException("Illegal Liffe Properties given to describe liffe base assets",
                ExceptionSeverity.fatal);
    }

    @Override
    protected Integer getFeedDepth(Tradable tradable) {

        // Options use a fixed depth of 3; every other tradable uses the Euronext future layer
        // count.
        if (tradable.isOption())
            return 3;
        else
            return Exchange.Euronext.futureLayers;
    }

    @Override
    protected Integer getFeedImpliedDepth(Tradable tradable) {
        // Implied depth is the same for every tradable.
        return Exchange.Euronext.impliedLayers;
    }
    @Override
    protected boolean handleMissingFutureBaseAsset(BaseAsset baseAsset) {
        // Keeps the inherited behaviour unchanged.
        return super.handleMissingFutureBaseAsset(baseAsset);
    }
}
