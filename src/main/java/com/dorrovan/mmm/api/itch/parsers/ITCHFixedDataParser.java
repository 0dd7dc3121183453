/*
 * Builds option, future and multi-leg contracts from a Glimpse snapshot received over SoupBinTCP.
 * Subclasses supply the mapping from symbols and base assets to channels. The constructor loads
 * per-channel feed descriptors once into a static map and registers a product feed for each option
 * and future base asset whose channel is configured. parse takes each TCP response: option and
 * future directory messages become contracts at once, while multi-leg definitions and their
 * combination leg messages are held back. When every registered feed has reported end of snapshot,
 * the held multi-leg messages are resolved against the futures seen so far and post-processing
 * runs.
 */
package com.dorrovan.mmm.api.itch.parsers;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.LazyMap;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.FixedDataCollectedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.BaseAssetFixDataCTX;
import com.dorrovan.mmm.api.itch.ITCHMessageUtil;
import com.dorrovan.mmm.api.itch.feed.ITCHProductFeeds;
import com.dorrovan.mmm.api.itch.feed.ITCHProperties;
import com.dorrovan.mmm.api.itch.feed.TCPFeedDesc;
import com.dorrovan.mmm.api.itch.feed.live.GlimpseTCPFeed;
import com.dorrovan.mmm.api.itch.messages.ITCHCombinationOrderBookMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHEndOfSnapshotMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHOrderBookDirectoryMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHTickSizeMessage;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPEndOfSessionResponse;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPLoginAcceptedResponse;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPLoginRejectedResponse;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPResponse;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPSequencedDataResponse;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPServerHeartbeat;
import com.dorrovan.mmm.api.itch.util.ITCHTradableExt;
import com.dorrovan.mmm.api.itch.util.ITCHTradableExtExtractor;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.utils.ExpiryMonth;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Subclasses decide which channel serves a base asset, how symbols map to base assets, and how
 * future month and year are derived.
 */
public abstract class ITCHFixedDataParser extends AbstractFixedDataParser {

    protected static final Logger log = Logger.getLogger(ITCHFixedDataParser.class);

    /**
     * Static and filled only on the first construction, so later instances reuse the first
     * instance's properties and ignore their own; keyed by the numeric channel id.
     */
    private static Map<Integer, ProductFeeds> productFeedsByChannelId;
    private static boolean productFeedsLoaded = false;

    /**
     * Filled through registerFeed; its size is the target for both the login count and the
     * end-of-snapshot count.
     */
    private List<GlimpseTCPFeed> feeds = new ArrayList<GlimpseTCPFeed>();

    /**
     * End-of-snapshot messages seen so far; fixed data is finished when this reaches feeds.size().
     */
    private int channelsProcessed = 0;
    private int channelsConnected = 0;

    /**
     * Future contracts by ITCH order book id, so multi-leg legs, which name their futures by order
     * book id, can be resolved after the snapshot ends.
     */
    private Map<Integer, Contract> futureContracts = new HashMap<Integer, Contract>();
    /**
     * Multi-leg directory messages grouped by the base asset found from their symbol; LazyMap
     * creates an empty list on first get, so callers add without a null check.
     */
    private Map<BaseAsset, List<ITCHOrderBookDirectoryMessage>> multiLegMessages = new LazyMap<BaseAsset, List<ITCHOrderBookDirectoryMessage>>() {
        @Override
        protected List<ITCHOrderBookDirectoryMessage> create(BaseAsset baseAsset) {
            return new ArrayList<ITCHOrderBookDirectoryMessage>();
        }
    };
    /**
     * Combination leg messages keyed by the combination order book id, which matches the
     * orderBookId of the multi-leg directory message they belong to.
     */
    private Map<Integer, List<ITCHCombinationOrderBookMessage>> multiLegExtraMessages = new LazyMap<Integer, List<ITCHCombinationOrderBookMessage>>() {
        @Override
        protected List<ITCHCombinationOrderBookMessage> create(Integer orderBookId) {
            return new ArrayList<ITCHCombinationOrderBookMessage>();
        }
    };

    public ITCHFixedDataParser(MarketsManager marketsManager,
                               FixedDataCollectedListener listener,
                               ITCHProperties feedProperties) {
        super(marketsManager, listener, ITCHTradableExtExtractor.extractor);

        // Only the first instance loads the descriptors; every later one reuses the same static
        // map.
        if (!productFeedsLoaded) {
            productFeedsLoaded = true;
            productFeedsByChannelId = loadProductDescs(feedProperties);
        }

        // Must run after the map is loaded, because createProductFeed looks each channel up in it.
        createProductFeed();
    }

    protected void createProductFeed() {
        // Iteration starts at the node after the header and stops at the first node for which
        // isNotHeader is false; options are registered before futures.
        for (Node<BaseAssetFixDataCTX> node = optBaseAssets.next(); node.isNotHeader(); node = node.next())
            createProductFeed(node.value.baseAsset, TradableType.option);
        for (Node<BaseAssetFixDataCTX> node = futBaseAssets.next(); node.isNotHeader(); node = node.next())
            createProductFeed(node.value.baseAsset, TradableType.future);
    }

    private void createProductFeed(BaseAsset ba, TradableType tradableType) {
        // A base asset whose channel has no ProductFeeds is skipped; a channel shared by several
        // base assets is passed once per base asset to addProductIfNotExists.
        int channelId = getChannelId(ba, tradableType);
        ProductFeeds pf = productFeedsByChannelId.get(channelId);
        if (pf != null)
            addProductIfNotExists(pf);
    }

    protected abstract int getChannelId(BaseAsset ba, TradableType tradableType);

    @Override
    public void registerFeed(Feed feed) {
        // The cast means a Feed that is not a GlimpseTCPFeed throws ClassCastException here.
        feeds.add((GlimpseTCPFeed) feed);
    }

    @Override
    public void setPacket(Object packet, String connectionDetails) {
        //not used by this parser.
    }

    @Override
    public void parse(Object pMessage) {
        try {
            // fixedDataProcessed is inherited; once it is set, every later response, heartbeats
            // included, is ignored.
            if (fixedDataProcessed) return;
            SoupTCPResponse message = (SoupTCPResponse) pMessage;
            parseFixedData(message);
        } catch (Exception e) {
            // Any exception, including a ClassCastException for something that is not a
            // SoupTCPResponse, is logged and does not reach the caller.
            log.error("Error parsing fixed data", e);
        }

    }

    //
    // Handling ITCH
    //

    private void parseFixedData(SoupTCPResponse response) {
        if (response instanceof SoupTCPLoginAcceptedResponse) {
            // Feeds are told only when the accepted count equals the number of registered feeds;
            // with two feeds, the first login just counts and the second calls TCPFeedConnected on
            // both.
            channelsConnected++;
            if (channelsConnected == feeds.size()) {
                log.info("Notify all TCP feeds - connected to Glimpse TCP FixedData");
                for (GlimpseTCPFeed f : feeds) {
                    f.TCPFeedConnected();
                }
            }
            log.info("Successfully connected to Glimpse TCP FixedData");
        } else if (response instanceof SoupTCPLoginRejectedResponse) {
            // A rejection on any one channel closes the channel of every registered feed.
            log.error("Error logging into Glimpse TCP FixedData: " + response);
            for (GlimpseTCPFeed f : feeds) {
                f.closeChannel();
            }
        } else if (response instanceof SoupTCPSequencedDataResponse) {
            SoupTCPSequencedDataResponse msg = (SoupTCPSequencedDataResponse) response;
            ITCHMessage dataMessage = msg.message;
            if (dataMessage instanceof ITCHEndOfSnapshotMessage) {
                // Each end-of-snapshot counts once; with three feeds, only the third starts
                // multi-leg resolution and post-processing.
                channelsProcessed++;
                log.info("End of snapshot reached");
                if (channelsProcessed == feeds.size()) {
                    log.info("All TCP channels finished Snapshot");
                    // Multi-leg contracts are resolved only now because their legs refer to
                    // futures by order book id, and those futures may come later in the snapshot
                    // or on another channel.
                    parseAllMultiLegMessages();
                    postFixDataProcessing();
                }
            } else if (dataMessage instanceof ITCHOrderBookDirectoryMessage) {
                ITCHOrderBookDirectoryMessage m = (ITCHOrderBookDirectoryMessage) dataMessage;
                String symbol = ITCHMessageUtil.charToString(m.symbol);
                // Product 1 is looked up as an option symbol, and every other value, 3 and 11
                // included, as a future symbol; a message whose symbol has no base asset is
                // dropped without a log.
                BaseAsset baseAsset = m.financialProduct == 1
                        ? getOptionBaseAsset(symbol) : getFutureBaseAsset(symbol);
                if (baseAsset != null) {
                    if (m.financialProduct == 1) {
                        parseOptionFixedData(m, baseAsset);
                    } else if (m.financialProduct == 3) {
                        parseFutureFixedData(m, baseAsset);
                    } else if (m.financialProduct == 11) {
                        // Held until every channel has ended its snapshot.
                        multiLegMessages.get(baseAsset).add(m);
                    } else {
                        log.error("Unknown product: " + m.financialProduct);
                    }
                }
            } else if (dataMessage instanceof ITCHCombinationOrderBookMessage) {
                multiLegExtraMessages.get(((ITCHCombinationOrderBookMessage) dataMessage).combinationOrderBookId)
                        .add((ITCHCombinationOrderBookMessage) dataMessage);
            } else if (dataMessage instanceof ITCHTickSizeMessage) {
                // do nothing at the moment
            }
        } else if (response instanceof SoupTCPEndOfSessionResponse
                || response instanceof SoupTCPServerHeartbeat) {
            // do nothing
        } else {
            log.error("Unhandled TCP response in fixedData: " + response);
        }
    }

    /**
     * Turns a directory message into an option Contract, with the order book id as tradable id,
     * and adds it to optFixDataManager.
     */
    private void parseOptionFixedData(ITCHOrderBookDirectoryMessage m, BaseAsset baseAsset) {
        String tradableId = String.valueOf(m.orderBookId);
        // putOrCall 1 gives a call; any other value gives a put.
        ContractType contractType = m.putOrCall == 1 ? ContractType.Call : ContractType.Put;
        Contract contract = new Contract(tradableId, baseAsset.getExchange(), baseAsset, contractType);

        // expirationDate is an integer in yyyyMMdd form, so characters 0 to 3 are the year and 4
        // to 5 the month number.
        String stringDate = String.valueOf(m.expirationDate);
        Month month = Month.fromId(Integer.parseInt(stringDate.substring(4, 6)));
        contract.month = month.name();
        contract.year = stringDate.substring(0, 4);

        DateTime expiryDate = new DateTime(DateUtils.stringToDate("yyyyMMdd", stringDate));
        contract.expiryDate = expiryDate.toDate();
        contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();

        // The trading date is midnight of the market clock from MarketTimeManager, so day counts
        // follow market time.
        Date tradingDate = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
        // For example, 10.4 days from that midnight to expiry, minus 1 configured day, gives 9.4,
        // which rounds to 9.
        contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(tradingDate.getTime(), contract.expiryDate.getTime())
                - GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));

        // other extended attributes
        contract.tradingPhase = TradingPhase.Normal;
        contract.tradingStatus = TradingStatus.Traded;

        // This class always answers Monthly; subclasses may override getPeriodType.
        contract.periodType = getPeriodType(ITCHMessageUtil.charToString(m.symbol), expiryDate.toDate(), month.getId());

        // Floating-point division, so any fractional strike is kept. For example, strike 12345
        // with 2 decimals gives 12345/100 = 123.45.
        contract.strike = (float) (m.strikePrice/Math.pow(10, m.numOfDecimalsInStrikePrice));

        ITCHTradableExt ext = getTradableExt();
        // Price scale from the decimal count, for example 2 decimals gives a denominator of 100.
        ext.priceDenominator = (int) Math.pow(10, m.numOfDecimalsInPrice);
        ext.securityDesc = ITCHMessageUtil.charToString(m.symbol);
        contract.extension = ext;

        optFixDataManager.addContract(contract);
    }

    /**
     * Turns a directory message into a future Contract, adds it to futFixDataManager and records
     * it for multi-leg resolution.
     */
    private void parseFutureFixedData(ITCHOrderBookDirectoryMessage m, BaseAsset baseAsset) {
        String tradableId = String.valueOf(m.orderBookId);
        Contract ft = new Contract(tradableId, baseAsset.getExchange(), baseAsset, ContractType.Future);

        String symbol = ITCHMessageUtil.charToString(m.symbol);
        final String stringDate = String.valueOf(m.expirationDate);
        Month month = Month.fromId(Integer.parseInt(stringDate.substring(4, 6)));
        ExpiryMonth expiryMonth = getExpiryMonth(baseAsset, symbol);
        boolean useMonthYear = useMonthYear(baseAsset);
        // With useMonthYear, month and year come from the subclass's symbol-based values; the
        // month falls back to the expiration date when getExpiryMonth returns null, but the year
        // has no fallback.
        ft.month = useMonthYear && expiryMonth != null ? Month.fromId(expiryMonth.index).name() : month.name();
        String year = stringDate.substring(0, 4);
        ft.year = useMonthYear ? getYear(baseAsset, symbol) : year;

        DateTime expiryDate = new DateTime(DateUtils.stringToDate("yyyyMMdd", stringDate));
        ft.expiryDate = expiryDate.toDate();
        ft.baseAssetMult = baseAsset.getBaseAssetMultiplier();

        Date tradingDate = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
        ft.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(tradingDate.getTime(), ft.expiryDate.getTime())
                - GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));

        // other extended attributes
        ft.tradingPhase = TradingPhase.Normal;
        ft.tradingStatus = TradingStatus.Traded;

        ITCHTradableExt ext = getTradableExt();
        ext.securityDesc = symbol;
        ext.priceDenominator = (int) Math.pow(10, m.numOfDecimalsInPrice);
        ft.extension = ext;

        futFixDataManager.addContract(ft);

        // Recorded by order book id so parseMultiLegFixedData can find this future as a leg.
        futureContracts.put(m.orderBookId, ft);
    }

    /**
     * Hook for subclasses to return their own ITCHTradableExt; each contract gets a new instance.
     */
    protected ITCHTradableExt getTradableExt() {
        return new ITCHTradableExt();
    }

    protected abstract ExpiryMonth getExpiryMonth(BaseAsset baseAsset, String symbol);

    protected abstract String getYear(BaseAsset baseAsset, String symbol);

    protected abstract boolean useMonthYear(BaseAsset baseAsset);

    /**
     * Resolves one held multi-leg message into a MultiLegContract, using the leg messages held
     * under its order book id, in arrival order.
     */
    private void parseMultiLegFixedData(ITCHOrderBookDirectoryMessage m, BaseAsset illegalBaseAsset) {
        String tradableId = String.valueOf(m.orderBookId);
        BaseAsset baseAsset = illegalBaseAsset;
        List<MultiLegFixDataManager.LegContract> legContracts = new LinkedList<MultiLegFixDataManager.LegContract>();
        for (ITCHCombinationOrderBookMessage extendedMessage : multiLegExtraMessages.get(m.orderBookId)) {
            int marketId = extendedMessage.legOrderBookId;
            Contract ft = futureContracts.get(marketId);
            // If any leg's future is missing, the whole multi-leg message is dropped and the legs
            // already built are discarded.
            if (ft != null) {
                // A null base asset is replaced by the base asset of the first resolved leg.
                if (baseAsset == null) baseAsset = ft.baseAsset;
                int ratio = extendedMessage.legRatio;
                // legSide 'B' means buy; any other value means sell.
                BuySell buySell = extendedMessage.legSide == 'B' ? BuySell.buy : BuySell.sell;
                Month m2 = Month.fromString(ft.month);
                // The year is read back from the future's string, so with useMonthYear getYear
                // must return digits or parseInt throws.
                int y = Integer.parseInt(ft.year);
                MultiLegFixDataManager.LegContract legContract = new MultiLegFixDataManager.LegContract(
                        ft, buySell, new MonthYear(m2, y), ratio);
                legContracts.add(legContract);
            } else {
                // in case the a contract of one of its legs is missing.. the multi-leg contract is unsupported
                return;
            }
        }

        // With no held leg messages the loop adds nothing, and a contract with an empty leg array
        // is still created.
        MultiLegFixDataManager.MultiLegContract multiLegContract = new MultiLegFixDataManager.MultiLegContract(
                baseAsset, tradableId, baseAsset.getExchange(), legContracts.toArray(new MultiLegFixDataManager.LegContract[legContracts.size()]));
        multiLegContract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
        multiLegContract.tradingPhase = TradingPhase.Normal;
        multiLegContract.tradingStatus = TradingStatus.Traded;

        ITCHTradableExt ext = getTradableExt();
        // Unlike options and futures, the description comes from longName rather than symbol.
        ext.securityDesc = ITCHMessageUtil.charToString(m.longName);
        ext.priceDenominator = (int) Math.pow(10, m.numOfDecimalsInPrice);
        multiLegContract.extension = ext;

        // store it in the multileg.
        mlFixDataManager.addContract(multiLegContract);
    }

    private void parseAllMultiLegMessages() {
        // Runs once, after all channels end their snapshot, so every future from the snapshot is
        // already in futureContracts.
        for (BaseAsset baseAsset : multiLegMessages.keySet()) {
            List<ITCHOrderBookDirectoryMessage> messages = multiLegMessages.get(baseAsset);
            for (ITCHOrderBookDirectoryMessage multiLegMessage : messages) {
                parseMultiLegFixedData(multiLegMessage, baseAsset);
            }
        }
    }

    /**
     * Default period type for every option; the arguments are not used here.
     */
    protected OptionPeriodType getPeriodType(String symbol, Date expiryDate, int id) {
        return OptionPeriodType.Monthly;
    }

    protected abstract BaseAsset getFutureBaseAsset(String symbol);

    protected abstract BaseAsset getOptionBaseAsset(String symbol);

    /**
     * Builds one ITCHProductFeeds per configured channel from parallel arrays, where index i of
     * every array describes channel i.
     */
    private static Map<Integer, ProductFeeds> loadProductDescs(ITCHProperties feedProperties) {
        String[] channelIds = feedProperties.getChannelIds();
        String[] snapshotAddress = feedProperties.getSnapshotAddress();
        String[] snapshotPort = feedProperties.getSnapshotPort();
        String[] marketAddressA = feedProperties.getMarketAddressA();
        String[] marketPortA = feedProperties.getMarketPortA();
        String[] marketAddressB = feedProperties.getMarketAddressB();
        String[] marketPortB = feedProperties.getMarketPortB();
        String[] amdAddressA = feedProperties.getAMDAddressA();
        String[] amdPortA = feedProperties.getAMDPortA();
        String[] amdAddressB = feedProperties.getAMDAddressB();
        String[] amdPortB = feedProperties.getAMDPortB();
        String[] tcpUserName = feedProperties.getTCPUserName();
        String[] tcpPassword = feedProperties.getTCPPassword();

        // All arrays are checked except the AMD ones; a mismatch throws a fatal PlatformException.
        // The AMD arrays are indexed by the same i, but only when connectToAMD is true.
        if (snapshotAddress.length != snapshotPort.length
                || snapshotAddress.length != marketAddressA.length
                || snapshotAddress.length != marketPortA.length
                || snapshotAddress.length != marketAddressB.length
                || snapshotAddress.length != marketPortB.length
                || snapshotAddress.length != channelIds.length
                || snapshotAddress.length != tcpUserName.length
                || snapshotAddress.length != tcpPassword.length)
            throw new PlatformException("Illegal ITCH Properties !!", ExceptionSeverity.fatal);

        Map<Integer, ProductFeeds> productFeedsMap = new HashMap<Integer, ProductFeeds>();
        for (int i = 0; i < channelIds.length; i++) {
            // A non-numeric channel id or port throws NumberFormatException.
            int channelId = Integer.parseInt(channelIds[i]);
            ITCHProductFeeds productFeeds = new ITCHProductFeeds(channelId,null, null);

            // The ServiceA and ServiceB snapshot descriptors share one address, port and set of
            // credentials.
            productFeeds.registerFeed(new TCPFeedDesc(FeedType.Snapshot, FeedService.ServiceA,
                    snapshotAddress[i], Integer.parseInt(snapshotPort[i]), channelId, tcpUserName[i], tcpPassword[i]));
            productFeeds.registerFeed(new TCPFeedDesc(FeedType.Snapshot, FeedService.ServiceB,
                    snapshotAddress[i], Integer.parseInt(snapshotPort[i]), channelId, tcpUserName[i], tcpPassword[i]));
            // Delta feeds, unlike snapshot feeds, have separate A and B addresses and ports.
            productFeeds.registerFeed(new FeedDesc(FeedType.Delta, FeedService.ServiceA,
                    marketAddressA[i], Integer.parseInt(marketPortA[i]), 0));
            productFeeds.registerFeed(new FeedDesc(FeedType.Delta, FeedService.ServiceB,
                    marketAddressB[i], Integer.parseInt(marketPortB[i]), 0));
            if (feedProperties.connectToAMD()) {
                productFeeds.registerFeed(new FeedDesc(FeedType.AMD, FeedService.ServiceA,
                        amdAddressA[i], Integer.parseInt(amdPortA[i]), 0));
                productFeeds.registerFeed(new FeedDesc(FeedType.AMD, FeedService.ServiceB,
                        amdAddressB[i], Integer.parseInt(amdPortB[i]), 0));
            }
            // A repeated channel id replaces the earlier entry.
            productFeedsMap.put(channelId, productFeeds);
        }
        return productFeedsMap;
    }

}
