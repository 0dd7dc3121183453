/*
 * Abstract base for market-data feed connections that classifies feed-handler type names and, per
 * instance, builds a MarketsManager and IndexesAndWeights for one resolved feed type. Static
 * helpers pick the feed type that serves a tradable and the base-asset extension for each type,
 * both from global properties. Base prices are kept across sessions in two ways.
 * saveBasePricesForTomorrow writes a timestamped snapshot of id=base=closing lines that
 * loadBasePrices reads back, taking the base or the closing field depending on whether the
 * snapshot is from the current market day. loadBasePricesFromExcel reads a spreadsheet instead and
 * then derives multi-leg prices from their legs.
 */
package com.dorrovan.mmm.api.gen.fh;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.InterCommodityMultiLeg;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.MultiLegType;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.bme.BMEBaseAssetExtensionProvider;
import com.dorrovan.mmm.api.dx.DXBaseAssetExtFactory;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.MarketConnectionElement;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.meff.MEFFBaseAssetExtension;
import com.dorrovan.mmm.api.nlx.NLXBaseAssetExtension;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.tt.TTBaseAssetExtension;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExtImpl;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.basket.SimpleBasketTrader;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.settlement.SettlementMarketModel;
import com.dorrovan.mmm.utils.settlement.SettlementProperties;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.StringTokenizer;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateMidnight;
import org.joda.time.DateTimeZone;

/**
 * Subclasses supply listener registration and their own feed type. recover and cleanUp are empty
 * here.
 */
public abstract class FeedHandler extends MarketConnectionElement {

    private final static Logger log = Logger.getLogger(FeedHandler.class);

    protected final ModuleManager moduleManager;
    protected final IndexesAndWeights indicesAndWeights;
    /**
     * Built in the constructor from the initial tradable groups and grown later by
     * registerTradableGroups.
     */
    protected MarketsManager marketsManager;

    private TheOnlyTradingConnection tradingConnection;

    /**
     * Matches either of two exact names. Like every check below, the comparison is case-sensitive,
     * and a null argument throws NullPointerException.
     */
    public static boolean isSivronFH(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.Sivron.name()) || feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.SivronTest.name());
    }

    public static boolean isInteractiveDataFH(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.InteractiveData.name());
    }

    public static boolean isFixnetixFH(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.Fixnetix.name());
    }

    public static boolean isEurexEnBSFH(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.EurexEnBS.name());
    }

    public static boolean isXetraEnBSFH(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.XetraEnBS.name());
    }

    public static boolean isBloombergFH(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.Bloomberg.name());
    }

    public static boolean isSimLightFH(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.SimLight.name());
    }

    /**
     * Uses startsWith, so suffixed names such as "fixBarx" also match. "Fixnetix" does not match,
     * because its capital F fails the case-sensitive prefix test. isOnixFH below works the same
     * way.
     */
    public static boolean isFixFH(String feedHandler) {
        return feedHandler.startsWith(FeedHandlerType.FeedHandlerTypeEnum.fix.name());
    }

    public static boolean isOnixFH(String feedHandler) {
        return feedHandler.startsWith(FeedHandlerType.FeedHandlerTypeEnum.onix.name());
    }

    public static boolean isDXFH(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.dx.name());
    }

    public static boolean isMXHSV(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.MXHSV.name());
    }

    public static boolean isUkraine(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.Ukraine.name());
    }

    public static boolean isIndia(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.India.name());
    }

    public static boolean isKRX(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.KRX.name());
    }

    public static boolean isOmnet(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.Omnet.name());
    }

    public static boolean isBitCoin(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.BitCoin.name());
    }

    public static boolean isLiffe(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.Liffe.name());
    }

    public static boolean isEurexEMDI(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.EurexEMDI.name());
    }

    public static boolean isCME(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.CME.name());
    }

    public static boolean isMDP3(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.MDP3.name());
    }

    public static boolean isClient(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.Client.name());
    }

    public static boolean isICE(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.ICE.name());
    }

    public static boolean isNFX(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.NFX.name());
    }

    public static boolean isScorpionFH(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.Scorpion.name());
    }

    public static boolean isLSE(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.LSE.name());
    }

    public static boolean isNLX(String feedHandler) {
        return feedHandler.equals(FeedHandlerType.FeedHandlerTypeEnum.NLX.name());
    }

    /**
     * Passes null so the main constructor falls back to the subclass's getFeedHandlerType().
     */
    protected FeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups) {
        this(tradingConnection, moduleManager, tradableGroups, null);
    }

    protected FeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups, FeedHandlerType feedHandlerType) {
        this.tradingConnection = tradingConnection;
        this.moduleManager = moduleManager;
        // getFeedHandlerType() is called while this object is still being constructed, before
        // subclass field initializers have run. An override must therefore not read subclass
        // instance fields.
        FeedHandlerType feedHandlerTypeToUse = (feedHandlerType != null) ? feedHandlerType : getFeedHandlerType();
        marketsManager = new MarketsManager(tradableGroups, this, feedHandlerTypeToUse);
        indicesAndWeights = new IndexesAndWeights(feedHandlerTypeToUse);
    }

    /**
     * A name that extends "fix" or "onix" with a suffix, such as "fixBME", is wrapped whole in a
     * FeedHandlerTypeWithSuffix. The bare "fix" or "onix" and every other name are looked up in
     * lower case, so "Sivron" is looked up as "sivron". The suffix test itself is case-sensitive.
     */
    public static FeedHandlerType getFeedHandlerType(String feedStr) {
        if ((feedStr.startsWith(FeedHandlerType.FeedHandlerTypeEnum.fix.name()) && !feedStr.equals(FeedHandlerType.FeedHandlerTypeEnum.fix.name())) ||
                (feedStr.startsWith(FeedHandlerType.FeedHandlerTypeEnum.onix.name()) && !feedStr.equals(FeedHandlerType.FeedHandlerTypeEnum.onix.name()))) {
            return new FeedHandlerType.FeedHandlerTypeWithSuffix(feedStr);
        } else {
            return FeedHandlerType.FeedHandlerTypeEnum.stringToFeedHandlerType.get(feedStr.toLowerCase());
        }
    }

    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    public MarketsManager getMarketsManager() {
        return marketsManager;
    }

    public IndexesAndWeights getIndicesAndWeights() {
        return indicesAndWeights;
    }

    public abstract void registerLast(FeedHandlerListener... listeners);

    public abstract void registerFirst(FeedHandlerListener... listeners);

    /**
     * The base class returns null, so callers must cope with null unless a subclass overrides
     * this.
     */
    public FeedHandlerListeners getListeners() {
        return null;
    }

    @Override
    public void recover() {
    }

    @Override
    public void cleanUp() {
    }

    public abstract FeedHandlerType getFeedHandlerType();

    public static BaseAssetExt getBaseAssetExt(FeedHandlerType feedHandlerType, BaseAsset baseAsset) {
        if (feedHandlerType == null) {
            throw new PlatformException("Could not find base asset extension for " + baseAsset + ", feedHandlerType=null", ExceptionSeverity.fatal);
        }
        if (feedHandlerType instanceof FeedHandlerType.FeedHandlerTypeWithSuffix) {
            if (feedHandlerType.name().equals("fixBarx")) {
                return new BaseAssetExtImpl(false, false, false, false);
            }
            if (feedHandlerType.name().startsWith("fixNLX")) {
                return NLXBaseAssetExtension.nlxExtensions.get(baseAsset);
            }
            if (feedHandlerType.name().startsWith("fixMEFF")) {
                return MEFFBaseAssetExtension.MEFFExtensions.get(baseAsset);
            }
            if (feedHandlerType.name().startsWith("fixBME")) {
                return BMEBaseAssetExtensionProvider.getBaseAssetExtension(baseAsset);
            }
            if (feedHandlerType.name().startsWith("fixGMEX")) {
                return new BaseAssetExtImpl(false, true, false, false);
            }
            return TTBaseAssetExtension.ttExtensions.get(baseAsset);
        }

        // The cast relies on every type that is not a FeedHandlerTypeWithSuffix being a
        // FeedHandlerTypeEnum constant. Any other implementation would throw ClassCastException.
        FeedHandlerType.FeedHandlerTypeEnum feedHandlerTypeEnum = (FeedHandlerType.FeedHandlerTypeEnum)feedHandlerType;
        switch (feedHandlerTypeEnum) {
            case Sivron:
            case SivronTest:
                return baseAsset.getBaseAssetExtension(feedHandlerType);
            case InteractiveData:
                return baseAsset.getBaseAssetExtension(feedHandlerType);
            case Fixnetix:
                return baseAsset.getBaseAssetExtension(feedHandlerType);
            case Liffe:
                return baseAsset.getBaseAssetExtension(feedHandlerType);
            case CME:
                return baseAsset.getBaseAssetExtension(feedHandlerType);
            case Bloomberg:
                // These flags are computed per base asset. The second comes from
                // Future.useFutureAsSynthetic and the third from
                // SimpleBasketTrader.useBasketAsSynthetic.
                return new BaseAssetExtImpl(true, Future.useFutureAsSynthetic(baseAsset), SimpleBasketTrader.useBasketAsSynthetic(baseAsset), false);
            case fix:
                return TTBaseAssetExtension.ttExtensions.get(baseAsset);
            case onix:
                return TTBaseAssetExtension.ttExtensions.get(baseAsset);
            case SimLight:
                return null;
            case dx:
                return DXBaseAssetExtFactory.getBaseAssetExt(baseAsset);
            case MXHSV:
                return new BaseAssetExtImpl(true, true, false, true);
            case Ukraine:
                // The third flag follows the global ukraineAddStocks property.
                return new BaseAssetExtImpl(true, true, GlobalProperties.getInstance().ukraineAddStocks(), false);
            case KRX:
                return new BaseAssetExtImpl(true, true, false, true);
            case Omnet:
                return new BaseAssetExtImpl(true, true, false, true);
            case EurexEMDI:
                return baseAsset.getBaseAssetExtension(feedHandlerType);
            case Client:
                return new BaseAssetExtImpl(true, true, false, true);
            case ICE:
                return baseAsset.getBaseAssetExtension(feedHandlerType);
            case XetraEnBS:
                return new BaseAssetExtImpl(false, false, true, false);
            case MDP3:
                return baseAsset.getBaseAssetExtension(feedHandlerType);
            case NFX:
            case NLX:
                return baseAsset.getBaseAssetExtension(feedHandlerType);
            default:
                return null;
        }
    }

    /**
     * Both flags are read once, when the class loads, so later property changes do not affect
     * routing. The tradable-type split takes priority over the exchange split.
     */
    protected final static boolean separateFeedAndOMSByTradableType = GlobalProperties.getInstance().separateFeedAndOMSByTradableType();
    protected final static boolean separateFeedAndOMSByExchange = GlobalProperties.getInstance().separateFeedAndOMSByExchange();

    /**
     * The loader switches to this separator whenever the snapshot contains "$$" anywhere.
     * StringTokenizer treats the string as a set of characters, so in that case it splits on every
     * single '$'. The saver always writes DELIM.
     */
    private static final String BACKWARD_COMPATIBILITY_DELIM = "$$";
    private static final String DELIM = "\n";

    /**
     * Resolution order: the per-tradable-type map, else the per-exchange map, else the configured
     * feed-handler string. Any of these lookups may produce no type for an unconfigured key.
     */
    public static FeedHandlerType getFeedHandlerType(TradableType tradableType, BaseAsset baseAsset, Exchange exchange) {
        if (separateFeedAndOMSByTradableType) {
            return GlobalProperties.getInstance().getFeedByTradableType().get(tradableType);
        } else if (separateFeedAndOMSByExchange) {
            return GlobalProperties.getInstance().getFeedByExchange().get(exchange);
        } else {
            FeedHandlerType feedHandlerType;
            // A configured value of "fixBME;Bloomberg" splits into 2 parts, so the type is looked
            // up per base asset. A value of "Bloomberg" alone gives 1 part and is parsed as a
            // name.
            boolean isMultipleFeedHandler = GlobalProperties.getInstance().getFeedHandler().split(";").length > 1;
            if (isMultipleFeedHandler) {
                feedHandlerType = GlobalProperties.getInstance().getFeedHandlerTypes().get(baseAsset);
            } else {
                feedHandlerType = getFeedHandlerType(GlobalProperties.getInstance().getFeedHandler());
            }
            return feedHandlerType;
        }
    }

    /**
     * New groups go straight into the shared MarketsManager.
     */
    public void registerTradableGroups(Set<TradableGroup> newTradableGroups, ConnectionListener connectionListener) {
        marketsManager.addTradableGroups(newTradableGroups);
    }

    /**
     * Does nothing if the file is missing. Column 0 of the first sheet holds product names, with
     * cell (0,0) holding the sheet date as dd/MM/yy. Column 1 holds base prices and column 2
     * settlements. Parse and read errors propagate to the caller.
     */
    public static void loadBasePricesFromExcel(String filename, MarketsManager mm) throws Exception {
        File file = new File(filename);
        if (file.exists()) {
            Workbook workbook = Workbook.getWorkbook(file);
            Sheet sheet = workbook.getSheet(0);

            Date date = DateUtils.stringToDate("dd/MM/yy", sheet.getCell(0, 0).getContents());
            // True when the current midnight is after the sheet date. A sheet dated yesterday then
            // takes its base prices from the settlement column 2, while a sheet dated today uses
            // column 1.
            boolean notToday = new DateMidnight(System.currentTimeMillis()).isAfter(date.getTime());

            Cell productCol[] = sheet.getColumn(0);
            Cell basePriceCol[] = notToday ? sheet.getColumn(2) : sheet.getColumn(1);
            Cell settlementCol[] = sheet.getColumn(2);

            // The loop stops at the shorter of the product and base-price columns. Settlement is
            // read from column 2 only where that column has a row, and a non-numeric cell throws
            // out of the method.
            for (int i = 1; i < productCol.length && i < basePriceCol.length; i++) {
                String product = productCol[i].getContents();
                // Products with no matching tradable are skipped silently.
                Tradable tradable = mm.getTradable(product);
                if (tradable != null) {
                    float basePrice = Float.parseFloat(basePriceCol[i].getContents());
                    tradable.setBasePrice(basePrice);
                    if (i < settlementCol.length) {
                        float settlement = Float.parseFloat(settlementCol[i].getContents());
                        tradable.setLastDealPrice(settlement);
                        tradable.setLastSettlement(settlement);
                    }
                    log.info("Setting base price from file, tradable " + tradable.getName() + " price " + basePrice);
                }
            }
            // Runs after the legs are priced, because spread prices are derived from leg base
            // prices.
            setMultiLegBasePrices(mm);
        }
    }

    /**
     * Saves every tradable and prefers the settlement price as the closing value.
     */
    public static void saveBasePricesForTomorrow(MarketsManager marketsManager, String basePricesFileName) {
        saveBasePricesForTomorrow(marketsManager, basePricesFileName, null, false);
    }

    public static void saveBasePricesForTomorrow(MarketsManager marketsManager, String basePricesFileName, @Nullable Predicate<Tradable> tradablePredicate, boolean useLastDealAsSettlement) {
        try {
            // The first token is the market time, written as a number that loadBasePrices reads
            // back with Long.parseLong.
            StringBuffer sb = new StringBuffer(String.valueOf(MarketTimeManager.instance.getMarketTime())).append(DELIM);

            Collection<Tradable> tradablesToSave;
            if (null != tradablePredicate) {
                tradablesToSave = Predicates.from(marketsManager.getAllTradablesFromMasterOfTradables()).where(tradablePredicate).asList();
            } else {
                tradablesToSave = marketsManager.getAllTradablesFromMasterOfTradables();
            }

            for (Tradable tradable : tradablesToSave) {
                // Unless the last deal is forced, a nonzero last settlement is used when
                // BTS-for-interest is on or the settlement differs from the base price. Otherwise
                // the last deal price is used. For example, settlement 101 with base 100 saves
                // 101. Settlement 100 with base 100 and the flag off saves the last deal price,
                // and settlement 0 always does.
                float closingPrice = (!useLastDealAsSettlement && tradable.getLastSettlement() != 0 && (GlobalProperties.getInstance().isBTSForInterest() || tradable.getLastSettlement() != tradable.getBasePrice()))
                        ? tradable.getLastSettlement()
                        : tradable.getLastDealPrice();
                sb.append(tradable.getId()).append("=").append(tradable.getBasePrice()).append("=").append(closingPrice).append(DELIM);
            }
            // Overwrites the file. Any failure is logged and not rethrown.
            FileUtils.writeStringToFile(new File(basePricesFileName), sb.toString());
        } catch (Exception e) {
            log.error("Could not save base prices to file", e);
        }
    }

    public static void loadBasePrices(MarketsManager marketsManager, String basePricesFileName) {
        try {
            File file = new File(basePricesFileName);
            if (file.exists()) {
                String snapshot = FileUtils.readFileToString(file);
                // See BACKWARD_COMPATIBILITY_DELIM for how the separator is chosen.
                StringTokenizer stGen = snapshot.contains(BACKWARD_COMPATIBILITY_DELIM) ? new StringTokenizer(snapshot, BACKWARD_COMPATIBILITY_DELIM) : new StringTokenizer(snapshot, DELIM);
                boolean fromToday = false;
                if (stGen.hasMoreTokens()) {
                    // fromToday is true when the file time is after the midnight of the current
                    // market time. A file written at 08:00 today, read at 10:00, uses the base
                    // field. A file from yesterday evening uses the closing field. If the snapshot
                    // has no tokens, fromToday stays false.
                    long fileTime = Long.parseLong(stGen.nextToken());
                    fromToday = new DateMidnight(MarketTimeManager.instance.getMarketTime()).isBefore(fileTime);
                }
                while (stGen.hasMoreTokens()) {
                    String[] split = stGen.nextToken().split("=");
                    Tradable tradable = marketsManager.getTradable(split[0]);
                    // Only tradables whose base price is still 0 are filled. Prices already set,
                    // for example from the spreadsheet, are kept. A line with fewer than three
                    // fields throws, and the outer catch then abandons all remaining lines while
                    // keeping the earlier ones.
                    if (tradable != null && tradable.getBasePrice() == 0) {
                        float basePrice = fromToday ? Float.parseFloat(split[1]) : Float.parseFloat(split[2]);
                        tradable.setBasePrice(basePrice);
                        // The last deal and settlement prices are seeded only where they are still
                        // zero.
                        if (tradable.getLastDealPrice() == 0) {
                            tradable.setLastDealPrice(basePrice);
                        }
                        if (tradable.getLastSettlement() == 0) {
                            tradable.setLastSettlement(basePrice);
                        }

                        // For a base asset that uses futures as synthetic, only the future whose
                        // month index equals getFutureForMarket sets the settlement market. A
                        // SettlementMarketModel is created and registered first if none exists.
                        if (tradable.isFuture()) {
                            Future future = (Future) tradable;
                            BaseAsset baseAsset = future.getBaseAsset();
                            if (Future.useFutureAsSynthetic(baseAsset)) {
                                int futureForMarketInd = Future.getFutureForMarket(baseAsset);
                                if (future.getMonthSettings().getIndex() == futureForMarketInd) {
                                    SettlementMarketModel settlementMarketModel = SettlementProperties.getInstance().getSettlementMarketModel(baseAsset);
                                    if (settlementMarketModel == null) {
                                        settlementMarketModel = new SettlementMarketModel(baseAsset);
                                        SettlementProperties.getInstance().setSettlementMarketModel(baseAsset, settlementMarketModel);
                                    }
                                    settlementMarketModel.setSettlementMarket(basePrice);
                                }
                            }
                        }

                        log.info("Setting base price from file, tradable " + tradable.getName() + " price " + basePrice);
                    }
                }
            }
        } catch (Exception e) {
            log.error("Could not load base prices from file", e);
        }
    }

    /**
     * A multi-leg is priced only if every leg has a nonzero base price. InterCommodity sums base
     * times mult times tick ratio over its legs, and other types except Pack and Bundle sum base
     * times mult times quantity. For example, legs at 100 and 98 with mults 1 and -1 and quantity
     * 1 give 2 before getClosestPrice. The result also becomes the last deal and settlement price.
     */
    public static void setMultiLegBasePrices(MarketsManager marketsManager) {
        for (MultiLegMarket multiLegMarket : marketsManager.getMultiLegMarkets()) {
            for (MultiLeg multiLeg : multiLegMarket.getAllTradables()) {
                boolean allHaveBasePrice = true;
                for (Future future : multiLeg.getLegs()) {
                    if (future.getBasePrice() == 0) {
                        allHaveBasePrice = false;
                    }
                }
                if (allHaveBasePrice) {
                    float spreadBase = 0;
                    if (multiLeg.getMultiLegType() == MultiLegType.InterCommodity) {
                        InterCommodityMultiLeg interCommodityMultiLeg = (InterCommodityMultiLeg) multiLeg;
                        for (int i = 0; i < multiLeg.getNumberOfLegs(); i++) {
                            spreadBase += multiLeg.getFuture(i).getBasePrice() * multiLeg.getAction(i).getMult() * interCommodityMultiLeg.getTickRatio(i);
                        }
                    } else if (multiLeg.getMultiLegType() != MultiLegType.Pack && multiLeg.getMultiLegType() != MultiLegType.Bundle) {
                        for (int i = 0; i < multiLeg.getNumberOfLegs(); i++) {
                            spreadBase += multiLeg.getFuture(i).getBasePrice() * multiLeg.getAction(i).getMult() * multiLeg.getQuantity(i);
                        }
                    } else {
                        // Pack and Bundle always start from 0 before getClosestPrice.
                        spreadBase = 0;
                    }
                    float closestPrice = multiLeg.getClosestPrice(spreadBase);
                    multiLeg.setBasePrice(closestPrice);
                    multiLeg.setLastDealPrice(closestPrice);
                    multiLeg.setLastSettlement(closestPrice);

                    log.info("Setting base price from file, tradable " + multiLeg.getName() + " price " + closestPrice);
                }
            }
        }
    }

    /**
     * Fixed from global properties at construction. The instance initializer runs before the
     * constructor body.
     */
    private final DateTimeZone timeZone;

    {
        timeZone = GlobalProperties.getInstance().getTimeZone();
    }

    public DateTimeZone getDateTimeZone() {
        return timeZone;
    }

    public TheOnlyTradingConnection getTheOnlyTradingConnection() {
        return tradingConnection;
    }
}
