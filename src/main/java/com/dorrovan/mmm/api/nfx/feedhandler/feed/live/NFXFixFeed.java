/*
 * Turns NFX FIX reference data into option, future and multi-leg contracts for the fix data
 * managers. requestFixData stores the resource and listener, builds the three managers and sends
 * the request. Incoming security definitions are then sorted by security type and base asset:
 * options and futures go straight to their managers, while multi-leg messages are buffered per
 * base asset. Once every configured base asset has produced a definition, a 15-second timer builds
 * the multi-legs from the buffer, using the futures in futureContracts as legs. It then runs each
 * manager's processing and notifies the listener.
 */
package com.dorrovan.mmm.api.nfx.feedhandler.feed.live;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.LazyMap;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.AbstractFixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.FixResource;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.FuturesFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;
import com.dorrovan.mmm.api.nlx.NLXBaseAssetExtension;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.properties.DerivativesProperties;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.IntField;
import quickfix.Message;
import quickfix.StringField;
import quickfix.field.SendingTime;
import quickfix.fix50.SecurityDefinition;
import quickfix.fix50.SecurityDefinitionUpdateReport;
import quickfix.fix50.SecurityList;
import quickfix.fix50.TradingSessionList;

public class NFXFixFeed extends AbstractFixDataProcessor implements Feed, FixApplicationLoginListener<AbstractFixResource> {

	protected static final Logger log = Logger.getLogger(NFXFixFeed.class);

    private AbstractFixResource fixResource;
    private FixDataProcessListener listener;

    private OptionFixDataManager optionsFixDataManager;
    private FuturesFixDataManager futuresFixDataManager;
    private MultiLegFixDataManager multiLegFixDataManager;
    /**
     * Futures by symbol, filled by parseFuture and read by createLegContract to resolve spread
     * legs; a leg whose symbol is absent here causes the whole spread to be dropped.
     */
    private Map<String, Contract> futureContracts = new HashMap<String, Contract>();
    /**
     * Multi-leg definitions are held until the collection timer fires, so their legs can refer to
     * futures that arrive anywhere in the stream; create supplies an empty list for each new base
     * asset.
     */
    private Map<BaseAsset, List<SecurityDefinition>> multiLegMessages = new LazyMap<BaseAsset, List<SecurityDefinition>>() {
        @Override protected List<SecurityDefinition> create(BaseAsset baseAsset) {
            return new ArrayList<SecurityDefinition>();
        }
    };

    final DerivativesProperties derivativesProperties = DerivativesProperties.getInstance();

    /**
     * Counts distinct base assets seen; reaching baseAssetsNum, the number of NLX extensions, is
     * taken as the end of collection.
     */
    private AtomicInteger baseAssetsCounter = new AtomicInteger();
    private static final int baseAssetsNum = NLXBaseAssetExtension.nlxExtensions.size();

    /**
     * Ensures the NFX-versus-local time report appears only for the first future definition.
     */
    protected boolean printOnce = false;

    /**
     * The listener and the data managers stay null until requestFixData, so definitions must not
     * be handled before it runs.
     */
    public NFXFixFeed() {
        // placeholder resource, replaced by the one passed to requestFixData
        fixResource = new FixResource(null, this,
                new MarketsManager(new ArrayList(), null, FeedHandlerType.FeedHandlerTypeEnum.NFX),
                null, FeedHandlerType.FeedHandlerTypeEnum.NFX, null, null,
                "./quickfix.feed.NFX.cfg",
                "./fix.feed.NFX.cfg",
                Predicates.any(),
                Predicates.any());
    }

    /**
     * Order matters: the resource must be stored before initFixDataManagers and requestFixData
     * read it, and the managers must exist before any definition is parsed. The tradable group
     * predicate is not used here.
     */
    @Override
    public void requestFixData(AbstractFixResource fixResource, FixDataProcessListener listener,
            Predicate<TradableGroup> tradableGroupPredicate) throws Exception {
        this.fixResource = fixResource;
        this.listener = listener;
        initFixDataManagers(fixResource);
        requestFixData();
    }

    protected void initFixDataManagers(AbstractFixResource fixResource) {
        optionsFixDataManager = new OptionFixDataManager(
                    fixResource.getMarketsManager(),
                    BaseAssetMultiplierCalculator.defaltCalculator);
        futuresFixDataManager = new FuturesFixDataManager(
                    fixResource.getMarketsManager(),
                    BaseAssetMultiplierCalculator.defaltCalculator);
        multiLegFixDataManager = new MultiLegFixDataManager(
                    fixResource.getMarketsManager(),
                    BaseAssetMultiplierCalculator.defaltCalculator);
    }

    /**
     * Builds the request through the active protocol from a one-entry map; when the protocol
     * returns null, nothing is sent.
     */
    protected void requestFixData() throws FieldNotFound {
        Map<String, Long> map = new HashMap<String, Long>();
        map.put("R", 1l);
        Message message = fixResource.getActiveProtocol().applicationMessageRequest(map);
        if (message != null) {
            fixResource.sendMessage(message);
        }
    }

    @Override
    public void parseApplicationMessageRequestAcq(quickfix.fix50.Message message) throws FieldNotFound {
        // Without field 1351, one application ID is assumed. The status field is read only for a
        // single ID: zero is logged as success and any other value as an error. With several IDs
        // the acknowledgement is not checked.
        int numApplIDs = 1;
        if (message.isSetField(1351)) {
            numApplIDs = message.getField(new IntField(1351)).getValue();
        }
        if (numApplIDs == 1) {
            int status = message.getInt(1348);
            if (status == 0) {
                log.info("Fix data application message request successful");
            } else {
                log.error("Fix data application message request returned error code " + status);
            }
        }
    }

    /**
     * Keeps the counter from counting a base asset more than once when it sends many definitions.
     */
    private Set<BaseAsset> handledBaseAssets = new HashSet<BaseAsset>();

    @Override
    public void handleSecurityDefinitionMessage(SecurityDefinition message) throws FieldNotFound
    {
        BaseAsset baseAsset = handleSecurityDefinitionMessageInner(message);
        // Null means the definition was skipped and does not count. The counter only rises on new
        // base assets, so the exact match with baseAssetsNum schedules the timer once. If a
        // configured base asset never sends a definition, collection never completes.
        if (baseAsset != null && !handledBaseAssets.contains(baseAsset)) {
            handledBaseAssets.add(baseAsset);
            int baseAssetsReceived = baseAssetsCounter.incrementAndGet();
            if (baseAssetsReceived == baseAssetsNum) {
            	// this is a hack that allows us to know when number of messages of NFX fix has arrived
            	// there is no indication that all SecurityDefinition messages received in NFX
                GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                    // Runs after the 15-second delay. Multi-legs are parsed first so their
                    // contracts are in the manager before processing, then all managers process,
                    // then the listener is told.
                    @Override public void onTimer() {
                    	parseMultiLegMessages();

                        log.info("NFX Fix data collected");

                        processCollectedFixData();

                        listener.fixDataProcessed();
                    }
                }, 15000);
            }
        }
    }

    /**
     * A failure on one buffered message is logged and the loop carries on with the rest.
     */
    private void parseMultiLegMessages() {
        for (BaseAsset asset : multiLegMessages.keySet()) {
            List<SecurityDefinition> messages = multiLegMessages.get(asset);
            for (SecurityDefinition securityDefinition : messages) {
                try {
                    parseMultiLeg(securityDefinition, asset);
                } catch (FieldNotFound fieldNotFound) {
                    log.error("Could not handle message " + messages, fieldNotFound);
                }
            }
        }
    }

    @Override
    public void parseTradingSessionList(TradingSessionList message) throws FieldNotFound {
        log.info("Received trading session list message: " + message);
        // Repeating groups are 1-based, so the loop runs from 1 to the count, reusing one group
        // object that getGroup refills on each pass. It only logs and changes no state.
        int tradingSessionsNum = message.getNoTradingSessions().getValue();
        TradingSessionList.NoTradingSessions group = new TradingSessionList.NoTradingSessions();
        for (int i = 1; i <= tradingSessionsNum; i++) {
            message.getGroup(i, group);
            String tradingSessionId = group.getTradingSessionID().getValue();
            String tradingSessionDesc = group.getField(new StringField(1326)).getValue();
            log.info(tradingSessionId + " = " + tradingSessionDesc);
        }
    }

    @Override
    public void parseMarketDefinition(quickfix.fix50.Message message) throws FieldNotFound {
        // Only logs; if either field is missing, FieldNotFound goes to the caller.
        String marketId = message.getField(new StringField(1301)).getValue();
        String marketDescription = message.getField(new StringField(1396)).getValue();
        log.info("Received market definition message for " + marketId + " : " + marketDescription);
    }

    @Override
    public void parseSecurityDefinitionUpdateReport(SecurityDefinitionUpdateReport message) throws FieldNotFound {
        String symbol = message.getSymbol().getValue();
        char updateAction = message.getSecurityUpdateAction().getValue();
        // Only add, delete and modify actions are logged; other codes are ignored, and contracts
        // already collected are never changed here.
        switch (updateAction) {
            case 'A':
                log.info("Added new instrument: " + symbol);
                break;
            case 'D':
                log.info("Deleted instrument: " + symbol);
                break;
            case 'M':
                log.info("Modified instrument: " + symbol);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the base asset whenever both type and base asset are known, including for
     * multi-legs, which are only buffered here. Otherwise it returns null, so the caller does not
     * count the message.
     */
    private BaseAsset handleSecurityDefinitionMessageInner(SecurityDefinition message) throws FieldNotFound {
        BaseAsset baseAsset = null;
        TradableType type = getTradableType(message);
        if (type != null) {
            baseAsset = getBaseAsset(message);
            if (baseAsset != null) {
                switch (type) {
                    case option:
                        parseOption(message, baseAsset);
                        break;
                    case future:
                        parseFuture(message, baseAsset);

                        // use sending time of fix message to change the trading time of the solver
                        Date nfxTime = message.getHeader().getField(new SendingTime()).getValue();
                        // The market time is updated after parseFuture, so it affects days to
                        // expiry from the next parsed contract onward.
                        MarketTimeManager.instance.marketTimeChanged(nfxTime.getTime());

                        // Reports once the gap in milliseconds between local time and NFX sending
                        // time; a local clock 250 ms past the sending time gives delta 250.
                        if (!printOnce) {
                            long currTime = System.currentTimeMillis();
                            PlatformUIUtils.reportInfoMsg("NFX time: " + DateUtils.dateToString(new Date(nfxTime.getTime()), "HH:mm:ss.SSS") + ", local time: " + DateUtils.dateToString(new Date(currTime), "HH:mm:ss.SSS") + ", delta: " + (currTime - nfxTime.getTime()));
                            printOnce = true;
                        }

                        break;
                    case multiLeg:
                        multiLegMessages.get(baseAsset).add(message);
                        break;
                    default:
                        log.info("Unknown type " + type + ", symbol=" + message.getSymbol().getValue());
                }
            } else {
                log.debug("Not handling " + type + ", symbol=" + message.getSymbol().getValue());
            }
        } else {
            log.info("Unknown type " + type + ", symbol=" + message.getSymbol().getValue());
        }
        return baseAsset;
    }

    protected TradableType getTradableType(SecurityDefinition message) throws FieldNotFound {
        String securityType = message.getSecurityType().getValue();
        if (securityType.equals("3")) { // Futures
            return TradableType.future;
        }
        if (securityType.equals("1")) { // Options
            return TradableType.option;
        }
        if (securityType.equals("11")) { // Multileg
            return TradableType.multiLeg;
        }
        // Any other security type returns null, and the message is skipped by the caller.
        log.debug("Unknown tradable type, securityType=" + securityType);
        return null;
    }

    /**
     * The base asset code is the first two symbol characters, or characters two and three when the
     * symbol starts with a digit: "ABX4" gives "AB", and "7ABX4" also gives "AB". A symbol shorter
     * than two characters throws, and a code absent from nlxSymbolToBaseAsset yields null.
     */
    private BaseAsset getBaseAsset(SecurityDefinition message) throws FieldNotFound {
        String symbol = message.getSymbol().getValue();
        String baseAssetStr = symbol.substring(0, 2);
        if (Character.isDigit(symbol.charAt(0))) {
            // special contract: the base asset code follows the leading digit
            log.error("Handling special security, symbol=" + symbol);
            baseAssetStr = symbol.substring(1, 3);
        }

        BaseAsset baseAsset = NLXBaseAssetExtension.nlxSymbolToBaseAsset.get(baseAssetStr);
        if (baseAsset != null) {
            return baseAsset;
        }

        return null;
    }

    /**
     * Called only from the collection timer, after parseMultiLegMessages has added the spreads.
     */
    protected void processCollectedFixData() {
        optionsFixDataManager.processCollectedFixData(TradableExtExtractor.empty);
        futuresFixDataManager.processCollectedFixData(TradableExtExtractor.empty);
        multiLegFixDataManager.processCollectedFixData(TradableExtExtractor.empty);
    }

    protected void parseOption(SecurityDefinition message, BaseAsset baseAsset) throws FieldNotFound {
        // Value 1 maps to a call; any other value, including zero, maps to a put.
        int callOrPut = message.getInt(201);
        ContractType contractType = callOrPut == 1 ?
                ContractType.Call : ContractType.Put;
        String symbol = message.getSymbol().getValue();
        Contract contract = new Contract(symbol, baseAsset.getExchange(), baseAsset, contractType);
        // The maturity month-year is split by position: "202403" gives year "2024" and month id 3.
        String monthYear = message.getMaturityMonthYear().getValue();
        Month month = Month.fromId(Integer.parseInt(monthYear.substring(4)));
        contract.month = month.name();
        contract.year = monthYear.substring(0, 4);
        contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
        contract.strike = (float) message.getStrikePrice().getValue();
        String expiryString = message.getMaturityDate().getValue();
        contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", expiryString);
        // Days are counted from midnight of the market day, then the per-base-asset adjustment is
        // subtracted and the result rounded: 10 days with 1 subtracted gives 9.
        Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
        contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) -
                GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));
        // Strike bounds depend on base asset, month and expiry year. A null bound means no limit,
        // and both bounds are inclusive: with 100 to 200, a strike of 200 is kept and 250 is
        // dropped. Dropped options are not recorded anywhere.
        Float fromStrike = derivativesProperties.getFromStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
        Float toStrike = derivativesProperties.getToStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
        if ((fromStrike == null || contract.strike >= fromStrike) && (toStrike == null || contract.strike <= toStrike)) {
            optionsFixDataManager.addContract(contract);
        }
    }

    /**
     * Uses the same month, year and expiry derivation as parseOption; the future is also stored by
     * symbol so multi-legs parsed at timer time can use it as a leg.
     */
    protected void parseFuture(SecurityDefinition message, BaseAsset baseAsset) throws FieldNotFound {
        String symbol = message.getSymbol().getValue();
        Contract contract = new Contract(symbol, baseAsset.getExchange(), baseAsset, ContractType.Future);
        String monthYear = message.getMaturityMonthYear().getValue();
        Month month = Month.fromId(Integer.parseInt(monthYear.substring(4)));
        contract.month = month.name();
        contract.year = monthYear.substring(0, 4);
        contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
        String expiryString = message.getMaturityDate().getValue();
        contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", expiryString);
        Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
        contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) -
                GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));

        contract.tradingPhase = TradingPhase.Normal; // not known
        contract.tradingStatus = TradingStatus.Traded; // not known

        futuresFixDataManager.addContract(contract);
        // A repeated symbol replaces the earlier entry in futureContracts.
        futureContracts.put(symbol, contract);
    }

    protected void parseMultiLeg(SecurityDefinition message, BaseAsset baseAsset) throws FieldNotFound {
        Exchange exchange = baseAsset.getExchange();

        // If any leg is not found among the futures, the whole spread is dropped without being
        // added. sameBaseAsset compares each leg's base asset to the spread's by reference.
        int groupsNum = message.getNoLegs().getValue();
        SecurityList.NoRelatedSym.NoLegs group = new SecurityList.NoRelatedSym.NoLegs();
        MultiLegFixDataManager.LegContract[] legContracts = new MultiLegFixDataManager.LegContract[groupsNum];
        boolean sameBaseAsset = true;
        for (int i = 0; i < groupsNum; i++) {
            legContracts[i] = createLegContract(message, group, i+1);
            if (null == legContracts[i]) {
                return; // error message written inside createLegContract
            }
            if (legContracts[i].contract.baseAsset != baseAsset) {
                sameBaseAsset = false;
            }
        }

        String spreadSymbol = message.getSymbol().getValue();
        MultiLegFixDataManager.MultiLegContract multiLegContract = new MultiLegFixDataManager.MultiLegContract(baseAsset, spreadSymbol,
                exchange, legContracts);
        multiLegContract.tradingPhase = TradingPhase.Normal; // not known
        multiLegContract.tradingStatus = TradingStatus.Traded; // not known

        // two legs on different base assets: the first leg gets a double tick ratio
        if (!sameBaseAsset && groupsNum == 2) {
            legContracts[0].tickRatio = 2.0f;
        }

        multiLegFixDataManager.addContract(multiLegContract);
    }

    private MultiLegFixDataManager.LegContract createLegContract(SecurityDefinition message, SecurityList.NoRelatedSym.NoLegs group,
            int groupIndex) throws FieldNotFound {
        // Fills the reused group with the leg at the 1-based groupIndex before reading it. Side
        // 'B' means buy and any other side means sell; the leg quantity ratio becomes a float.
        message.getGroup(groupIndex, group);
        String symbol = group.getLegSymbol().getValue();
        Contract contract = futureContracts.get(symbol);
        if (contract == null) {
            log.debug("Could not find contract for symbol " + symbol);
            return null;
        }
        BuySell action = group.getLegSide().getValue() == 'B' ? BuySell.buy : BuySell.sell;
        // Month and year are parsed back from the strings that parseFuture stored on the contract.
        Month month = Month.fromString(contract.month);
        int year = Integer.parseInt(contract.year);
        return new MultiLegFixDataManager.LegContract(contract, action, new MonthYear(month, year), (float)group.getLegRatioQty().getValue());
    }

    @Override
    public void loginSucceeded(AbstractFixResource loginData) {
    }

    @Override
    public void connect() throws IOException {
    }

    @Override
    public boolean shouldReconnect() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void disconnect() throws IOException {
    }

    @Override
    public String getName() {
        return null;
    }

}
