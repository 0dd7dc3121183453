/*
 * Collects instrument definitions from a FIX session and turns them into option, future and
 * multi-leg contracts held by three data managers. requestFixData resets the per-request state,
 * builds the managers and sends an application message request. Each incoming SecurityDefinition
 * is routed by security type: options and futures are parsed at once, and multi-leg ones are
 * buffered per base asset. When the number of distinct base assets seen equals the number of
 * configured NLX extensions, a timer task runs 15000 ms later. It parses the buffered spreads,
 * whose legs are resolved through the futures gathered so far, then processes all managers, sets
 * feed depths and notifies the listener; the other message handlers only log.
 */
package com.dorrovan.mmm.api.nlx.fixdata;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.LazyMap;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.AbstractFixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.FuturesFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager.LegContract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager.MultiLegContract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;
import com.dorrovan.mmm.api.nlx.NLXBaseAssetExtension;
import com.dorrovan.mmm.api.parallel.ParallelFeedManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.properties.DerivativesProperties;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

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
import quickfix.StringField;
import quickfix.field.SendingTime;
import quickfix.fix50.SecurityDefinition;
import quickfix.fix50.SecurityDefinitionUpdateReport;
import quickfix.fix50.SecurityList;
import quickfix.fix50.TradingSessionList;

public class NLXFixDataProcessor extends AbstractFixDataProcessor {

    private final static Logger log = Logger.getLogger(NLXFixDataProcessor.class);

    /**
     * Set by requestFixData and read later from the timer task, so both stay null until the first
     * request.
     */
    private AbstractFixResource fixResource;
    private FixDataProcessListener listener;

    // data manager's
    protected OptionFixDataManager optionsFixDataManager;
    protected FuturesFixDataManager futuresFixDataManager;
    protected MultiLegFixDataManager multiLegFixDataManager;
    /**
     * Keyed by future symbol, filled by parseFuture and read by createLegContract; a repeated
     * symbol replaces the earlier contract.
     */
    protected Map<String, Contract> futureContracts = new HashMap<String, Contract>();
    /**
     * create supplies an empty list for a base asset, which lets
     * handleSecurityDefinitionMessageInner append to get(baseAsset) without a null check.
     */
    private Map<BaseAsset, List<SecurityDefinition>> multiLegMessages = new LazyMap<BaseAsset, List<SecurityDefinition>>() {
        
        @Override
        protected List<SecurityDefinition> create(BaseAsset baseAsset) {
            return new ArrayList<SecurityDefinition>();
        }
    };

    final DerivativesProperties derivativesProperties = DerivativesProperties.getInstance();

    /**
     * Counts distinct base assets per request and is compared against baseAssetsNum to decide when
     * collection is complete.
     */
    private AtomicInteger baseAssetsCounter = new AtomicInteger();
    
    /**
     * Read once when the class loads; if any configured base asset never sends a definition, the
     * count is never reached and the completion task is never scheduled.
     */
    private static final int baseAssetsNum = NLXBaseAssetExtension.nlxExtensions.size();

    // delta between local and NLX time is reported only once
    protected boolean printOnce = false;

    /**
     * Managers are rebuilt and all collected state is cleared before the request is sent, so a
     * repeated request starts counting base assets from zero; printOnce is not reset here.
     */
    @Override
    public void requestFixData(AbstractFixResource fixResource,
                               FixDataProcessListener listener, Predicate<TradableGroup> tradableGroupPredicate) throws Exception {
        this.fixResource = fixResource;
        this.listener = listener;
        initFixDataManagers(fixResource);
        handledBaseAssets.clear();
        baseAssetsCounter.set(0);
        futureContracts.clear();
        multiLegMessages.clear();
        requestFixData();
    }

    protected void initFixDataManagers(AbstractFixResource fixResource) {
        optionsFixDataManager = new OptionFixDataManager(fixResource.getMarketsManager(), BaseAssetMultiplierCalculator.defaltCalculator);
        futuresFixDataManager = new FuturesFixDataManager(fixResource.getMarketsManager(), BaseAssetMultiplierCalculator.defaltCalculator);
        multiLegFixDataManager = new MultiLegFixDataManager(fixResource.getMarketsManager(), BaseAssetMultiplierCalculator.defaltCalculator);
    }

    protected void requestFixData() throws FieldNotFound {
        // The protocol builds the request from this single-entry map, and nothing is sent when it
        // returns null.
        Map<String, Long> map = new HashMap<String, Long>();
        map.put("R", 1L);
        quickfix.Message message = fixResource.getActiveProtocol().applicationMessageRequest(map);
        if (message != null) {
            fixResource.sendMessage(message);
        }
    }

    @Override
    public void parseApplicationMessageRequestAcq(quickfix.fix50.Message message) throws FieldNotFound {
        // Defaults to 1 when the count field is absent, so the status is checked in the single-ID
        // case; with any other count nothing is logged.
        int NoApplIDs = 1;
        if (message.isSetField(1351)) {
            NoApplIDs = message.getField(new IntField(1351)).getValue();
        }
        if (NoApplIDs == 1) {
            int status = message.getInt(1348);
            if (status == 0) {
                log.info("Fix data application message request successful");
            } else {
                log.error("Fix data application message request returned error code " + status);
            }
        }
    }
    
    /**
     * Guarantees each base asset is counted once, no matter how many definitions arrive for it.
     */
    private Set<BaseAsset> handledBaseAssets = new HashSet<BaseAsset>();

    @Override
    public void handleSecurityDefinitionMessage(SecurityDefinition message) throws FieldNotFound {
        BaseAsset baseAsset = handleSecurityDefinitionMessageInner(message);
        if (baseAsset != null) {
            if (!handledBaseAssets.contains(baseAsset)) {
                handledBaseAssets.add(baseAsset);
                int baseAssetsReceived = baseAssetsCounter.incrementAndGet();
                // The set blocks repeats, so equality is hit at most once per request and only one
                // task is scheduled. Definitions that arrive during the 15000 ms delay are still
                // collected before processing.
                if (baseAssetsReceived == baseAssetsNum) {
                    GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                        
                        @Override
                        public void onTimer() {
                            parseMultiLegMessages();
                            log.info("NLX Fix data collected");
                            processCollectedFixData();
                            // Every tradable in the master list gets its depths from its
                            // exchange's future and implied layer counts.
                            for (Tradable tradable : fixResource.getMarketsManager().getAllTradablesFromMasterOfTradables()) {
                                tradable.setFeedDepth(tradable.getExchange().futureLayers);
                                tradable.setFeedImpliedDepth(tradable.getExchange().impliedLayers);
                            }
                            // The listener is told last, after the managers have processed the
                            // data and the depths are set.
                            listener.fixDataProcessed();
                            
                        }
                    }, 15000);
                }
            }
        }
    }

    // legs are looked up in futureContracts, so multi-leg messages are parsed after the futures were collected
    private void parseMultiLegMessages() {
        for (BaseAsset baseAsset : multiLegMessages.keySet()) {
            List<SecurityDefinition> messages = multiLegMessages.get(baseAsset);
            for (SecurityDefinition securityDefinition : messages) {
                try {
                    // A failing spread is logged with the whole list for its base asset, and
                    // parsing goes on with the next message.
                    parseMultiLeg(securityDefinition, baseAsset);
                } catch (FieldNotFound e) {
                    log.error("Could not handle message " + messages, e);
                }
                
            }
        }
    }

    @Override
    public void parseTradingSessionList(TradingSessionList message) throws FieldNotFound {
        log.info("Received trading session list message: " + message);
        int tradingSessionsNum = message.getNoTradingSessions().getValue();
        TradingSessionList.NoTradingSessions group = new TradingSessionList.NoTradingSessions();
        // QuickFIX group indices start at 1, so the loop runs from 1 through the declared count;
        // the same group object is refilled on each pass.
        for (int i = 1; i <= tradingSessionsNum; i++) {
            message.getGroup(i, group);
            String tradingSessionId = group.getTradingSessionID().getValue();
            String tradingSessionDesc = group.getField(new StringField(1326)).getValue();
            log.info(tradingSessionId + " = " + tradingSessionDesc);
        }
    }

    @Override
    public void parseMarketDefinition(quickfix.fix50.Message message) throws FieldNotFound {
        // Both fields are required; if either is missing, FieldNotFound propagates to the caller.
        String marketId = message.getField(new StringField(1301)).getValue();
        String marketDescription = message.getField(new StringField(1396)).getValue();
        log.info("Received market definition message for " + marketId + " : " + marketDescription);
    }

    @Override
    public void parseSecurityDefinitionUpdateReport(SecurityDefinitionUpdateReport message) throws FieldNotFound {
        String symbol = message.getSymbol().getValue();
        char updateAction = message.getSecurityUpdateAction().getValue();
        // Any action other than add, delete or modify is ignored without logging.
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
     * Returns the base asset whenever the type and base asset both resolve, including the default
     * branch, so the caller counts it. It returns null for an unknown type or an unmapped symbol.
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
                    // update market time
                    Date nlxTime = message.getHeader().getField(new SendingTime()).getValue();
                    if (GlobalProperties.getInstance().getK300FeedSource(fixResource.getFeedHandler().getFeedHandlerType()).isLive() 
                            || ParallelFeedManager.instance().isOff()) {
                        // NLX updates market time only when the feed source is live or the parallel feed is off
                        MarketTimeManager.instance.marketTimeChanged(nlxTime.getTime());
                    }
                    if (!printOnce) {
                        long currTime = System.currentTimeMillis();
                        // The delta is local milliseconds minus sending time; for example, sent at
                        // 10:00:00.000 and read at 10:00:00.250, it gives 250.
                        PlatformUIUtils.reportInfoMsg("NLX time: " + DateUtils.dateToString(new Date(nlxTime.getTime()), "HH:mm:ss.SSS") + ", local time: " + DateUtils.dateToString(new Date(currTime), "HH:mm:ss.SSS") + ", delta: " + (currTime - nlxTime.getTime()));
                        printOnce = true;
                    }
                    break;
                case multiLeg:
                    // Spreads are deferred, because their legs can only be resolved once the
                    // futures they reference have been parsed.
                    multiLegMessages.get(baseAsset).add(message);
                    break;
                default:
                    log.info("Unknown type " + type + ", symbol=" + message.getSymbol().getValue());
                    break;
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
        // Only the values "3", "1" and "11" map to a type; any other security type yields null and
        // the message is skipped.
        String securityType = message.getSecurityType().getValue();
        if (securityType.equals("3")) {
            return TradableType.future;
        }
        if (securityType.equals("1")) {
            return TradableType.option;
        }
        if (securityType.equals("11")) {
            return TradableType.multiLeg;
        }
        log.debug("Unknown tradable type, securityType=" + securityType);
        return null;
    }

    private BaseAsset getBaseAsset(SecurityDefinition message) throws FieldNotFound {
        String symbol = message.getSymbol().getValue();
        // The base asset key is the first two characters, for example "AB123" gives "AB". With a
        // leading digit it is the next two, so "5AB12" gives "AB". A symbol too short for the
        // substring throws StringIndexOutOfBoundsException.
        String baseAssetStr = symbol.substring(0, 2);
        
        if (Character.isDigit(symbol.charAt(0))) {
            // special security - base asset symbol follows the leading digit
            log.error("Handling special security, symbol=" + symbol);
            baseAssetStr = symbol.substring(1, 3);
        }
        // A symbol absent from the map means the instrument belongs to no configured base asset
        // and is not handled.
        BaseAsset baseAsset = NLXBaseAssetExtension.nlxSymbolToBaseAsset.get(baseAssetStr);
        if (baseAsset != null) {
            return baseAsset;
        }

        return null;
    }

    protected void processCollectedFixData() {
        optionsFixDataManager.processCollectedFixData(TradableExtExtractor.empty);
        futuresFixDataManager.processCollectedFixData(TradableExtExtractor.empty);
        multiLegFixDataManager.processCollectedFixData(TradableExtExtractor.empty);
    }

    protected void parseOption(SecurityDefinition message, BaseAsset baseAsset) throws FieldNotFound {
        int callOrPut = message.getInt(201);
        // A value of 1 gives Call; any other value gives Put.
        ContractType contractType = callOrPut == 1 ? ContractType.Call : ContractType.Put;
        String symbol = message.getSymbol().getValue();
        Contract contract = new Contract(symbol, baseAsset.getExchange(), baseAsset, contractType);

        String monthYear = message.getMaturityMonthYear().getValue();
        // Everything after the first four characters is the month id, and the first four are the
        // year, so a trailing "03" gives Month.fromId(3).
        Month month = Month.fromId(Integer.parseInt(monthYear.substring(4)));
        contract.month = month.name();
        contract.year = monthYear.substring(0, 4);

        contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
        contract.strike = (float) message.getStrikePrice().getValue();

        String expiryString = message.getMaturityDate().getValue();
        contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", expiryString);

        // Today is market time cut to midnight. Days to expiry is the day difference minus a
        // per-base-asset amount, then rounded; for example, 10 days minus 1 gives 9.
        Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
        contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));

        Float fromStrike = derivativesProperties.getFromStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
        Float toStrike = derivativesProperties.getToStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));

        // Bounds are inclusive and a null bound is open. With from 100 and to 200, strikes 100 and
        // 200 are kept and 250 is dropped.
        if ((fromStrike == null || contract.strike >= fromStrike) &&
            (toStrike   == null || contract.strike <= toStrike)) {
            optionsFixDataManager.addContract(contract);
        }
    }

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
        contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));
        // Futures are always registered as normal phase and traded, whatever the message says.
        contract.tradingPhase = TradingPhase.Normal;
        contract.tradingStatus = TradingStatus.Traded;

        futuresFixDataManager.addContract(contract);

        // Recorded here so that multi-leg parsing can resolve legs by symbol.
        futureContracts.put(symbol, contract);
    }

    protected void parseMultiLeg(SecurityDefinition message, BaseAsset baseAsset) throws FieldNotFound {
        Exchange exchange = baseAsset.getExchange();
        int groupsNum = message.getNoLegs().getValue();
        SecurityList.NoRelatedSym.NoLegs group = new SecurityList.NoRelatedSym.NoLegs();
        // Sized by the declared leg count; each slot is filled from the matching 1-based group.
        LegContract[] legContracts = new LegContract[groupsNum];

        boolean sameBaseAsset = true;
        for (int i = 0; i < groupsNum; i++) {
            legContracts[i] = createLegContract(message, group, i + 1);
            if (null == legContracts[i]) {
                // One unresolved leg drops the whole spread, and the legs already built are
                // discarded.
                return;
            }
            // Reference comparison: one leg on another base asset marks the spread as mixed.
            if (legContracts[i].contract.baseAsset != baseAsset) {
                sameBaseAsset = false;
            }
        }

        String spreadSymbol = message.getSymbol().getValue();
        MultiLegContract multiLegContract = new MultiLegContract(baseAsset, spreadSymbol, exchange, legContracts);
        multiLegContract.tradingPhase = TradingPhase.Normal;
        multiLegContract.tradingStatus = TradingStatus.Traded;

        // Only a two-leg spread whose legs span different base assets gives its first leg a tick
        // ratio of 2.
        if (!sameBaseAsset && groupsNum == 2) {
            legContracts[0].tickRatio = 2;
        }
        multiLegFixDataManager.addContract(multiLegContract);
    }

    private LegContract createLegContract(SecurityDefinition message,
                                          SecurityList.NoRelatedSym.NoLegs group, int groupIndex)
            throws FieldNotFound {
        // The caller reuses one group object, so each call overwrites it; all needed values are
        // copied into the LegContract before the next leg is read.
        message.getGroup(groupIndex, group);
        String symbol = group.getLegSymbol().getValue();
        Contract contract = futureContracts.get(symbol);
        if (contract == null) {
            log.debug("Could not find contract for symbol " + symbol);
            return null;
        }
        // Side 'B' means buy, and any other side is treated as sell.
        BuySell action = group.getLegSide().getValue() == 'B' ? BuySell.buy : BuySell.sell;
        // Month and year are rebuilt from the strings parseFuture stored on the contract.
        Month month = Month.fromString(contract.month);
        int year = Integer.parseInt(contract.year);
        // The leg ratio quantity is narrowed to float for the LegContract.
        return new LegContract(contract, action, new MonthYear(month, year), (float) group.getLegRatioQty().getValue());
    }
}
