/*
 * Screens outgoing futures, multi-leg, option and stock orders and two-sided quotes against
 * per-asset and per-phase limits, reporting each rejection through gwKeeper and returning false.
 * On connection it switches on the implied-vol guard for every strike group it finds. When futures
 * settings exist, it also builds a map from futures and multi-legs of an additional base asset to
 * their parallel tradables under the main base asset. The futures and multi-leg check reads that
 * map, so connected must run before orders are checked for the parallel price to be used. The
 * per-type checks share two price-distance helpers that reject only moves against the order's
 * side.
 */
package com.dorrovan.mmm.utils.guards.simple;

import com.dalrolio.capital.logic.calculators.VolatilityCalculator;
import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.MultiLegType;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.guards.BaseAssetGuardsExt;
import com.dalrolio.capital.settings.FuturesLowLevelSettings;
import com.dalrolio.capital.settings.GeneralStockOptionSettings;
import com.dalrolio.capital.settings.StockLowLevelSettings;
import com.dalrolio.capital.settings.StockOptionLowLevelSettings;
import com.dalrolio.capital.util.BaseConversionUtils;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.guards.GWKeeper;
import com.dorrovan.mmm.utils.guards.Guard;
import com.dorrovan.mmm.utils.guards.GuardManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SimpleOrderGuard extends Guard {

    /**
     * Any of the three settings may be null. The option and futures checks then report a violation
     * and reject, and the matching setup pass in connected is skipped.
     */
    private final StockOptionLowLevelSettings optionsSettings;
    private final StockLowLevelSettings stockSettings;
    private final FuturesLowLevelSettings futuresSettings;
    /**
     * Keyed by a future or multi-leg whose base asset is an additional base asset of its
     * multiple-guards extension, valued by the matching tradable under the main base asset. Only
     * connected adds entries, and a repeated key keeps the last one put.
     */
    private Map<Tradable, Tradable> parallelTradablesMap = new HashMap<>();

    public SimpleOrderGuard(GWKeeper gwKeeper, StockOptionLowLevelSettings optionsSettings, StockLowLevelSettings stockSettings, FuturesLowLevelSettings futureslowLevelSettings) {
        super(gwKeeper);
        this.optionsSettings = optionsSettings;
        this.stockSettings = stockSettings;
        this.futuresSettings = futureslowLevelSettings;
    }

    /**
     * Runs the base connection handling first, then two independent passes over the feed handlers,
     * each gated by its own settings object.
     */
    @Override
    public void connected(TheOnlyTradingConnection theOnlyTradingConnection) {
        super.connected(theOnlyTradingConnection);

        //activate for each SG checkbox for implied vol guard
        if (optionsSettings != null) {
            // The feed handler list is walked from the node after the header until a header node
            // is reached again, so an empty list makes no iterations.
            Node<FeedHandler> feedHNode = theOnlyTradingConnection.getFeedHandlers().next();
            while (feedHNode.isNotHeader()) {
                FeedHandler feedHandler = feedHNode.value;
                Collection<OptionsMarket> optionsMarkets = feedHandler.getMarketsManager().getOptionsMarkets();
                // Markets managers without options markets are skipped rather than failing.
                if (null != optionsMarkets) {
                    for (OptionsMarket optionsMarket : optionsMarkets) {
                        for (StrikeGroup sg : optionsMarket.getStrikeGroups()) {
                            // Every strike group of every options market found is switched on for
                            // the implied-vol check.
                            optionsSettings.setSGActiveForImpliedVolGuard(sg, true);
                        }
                    }
                }
                feedHNode = feedHNode.next();
            }
        }

        if (futuresSettings != null) {
            //fill a map with parallel tradables from the TA connections which will be used in guard checking of linked markets
            Node<FeedHandler> feedHNode = theOnlyTradingConnection.getFeedHandlers().next();
            while (feedHNode.isNotHeader()) {
                FeedHandler feedHandler = feedHNode.value;
                for (FutureMarket futureMarket : feedHandler.getMarketsManager().getFutureMarkets()) {
                    for (Future future : futureMarket.getFutures()) {
                        BaseAsset baseAsset = future.getBaseAsset();
                        BaseAssetGuardsExt multipleGuardsExt = baseAsset.getMultipleGuardsExt();
                        // Because && binds tighter than ||, the test holds when the extension
                        // exists and the future's own base asset equals either non-null additional
                        // base asset. Futures whose base asset matches neither additional slot are
                        // not mapped.
                        if (multipleGuardsExt != null && (multipleGuardsExt.additionalBaseAsset1 != null && baseAsset.equals(multipleGuardsExt.additionalBaseAsset1) ||
                                multipleGuardsExt.additionalBaseAsset2 != null && baseAsset.equals(multipleGuardsExt.additionalBaseAsset2))) {
                            BaseAsset mainBaseAsset = multipleGuardsExt.mainBaseAsset;
                            MarketsManager marketsManager = theOnlyTradingConnection.getMarketsManagerByBaseAsset(mainBaseAsset);
                            if (marketsManager != null) {
                                FutureMarket market = marketsManager.getFutureMarket(mainBaseAsset);
                                if (market != null) {
                                    // The parallel future is matched by the same month name and
                                    // year, so a March future maps to the main asset's March
                                    // future of that year. If none exists, no entry is added.
                                    Future refFuture = market.getFutureForMonthAndYear(future.getMonth().name(), future.getYear());
                                    if (refFuture != null) {
                                        parallelTradablesMap.put(future, refFuture);
                                    }
                                }
                            }
                        }
                    }
                }

                // Multi-legs are matched the same way as futures, but the parallel is found by
                // scanning the main asset's multi-legs with isParallel instead of by month and
                // year.
                for (MultiLegMarket multiLegMarket : feedHandler.getMarketsManager().getMultiLegMarkets()) {
                    for (MultiLeg multiLeg : multiLegMarket.getMultiLegs()) {
                        BaseAsset baseAsset = multiLeg.getBaseAsset();
                        BaseAssetGuardsExt multipleGuardsExt = baseAsset.getMultipleGuardsExt();
                        if (multipleGuardsExt != null && (multipleGuardsExt.additionalBaseAsset1 != null && baseAsset.equals(multipleGuardsExt.additionalBaseAsset1) ||
                                multipleGuardsExt.additionalBaseAsset2 != null && baseAsset.equals(multipleGuardsExt.additionalBaseAsset2))) {
                            BaseAsset mainBaseAsset = multipleGuardsExt.mainBaseAsset;
                            MarketsManager marketsManager = theOnlyTradingConnection.getMarketsManagerByBaseAsset(mainBaseAsset);
                            if (marketsManager != null) {
                                MultiLegMarket market = marketsManager.getMultiLegMarket(mainBaseAsset);
                                if (market != null) {
                                    // Only the first reference multi-leg that isParallel accepts
                                    // is mapped; the break stops later matches from overwriting
                                    // it.
                                    for (MultiLeg refMultiLeg : market.getMultiLegs()) {
                                        if (multiLeg.isParallel(refMultiLeg)) {
                                            parallelTradablesMap.put(multiLeg, refMultiLeg);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                feedHNode = feedHNode.next();
            }
        }
    }

    /**
     * Deals are never rejected by this guard.
     */
    @Override
    public boolean checkDeal(Deal deal) {

        return true;
    }

    @Override
    public boolean checkOrder(Order order) {
        // Type tests run in the order future, option, stock, multi-leg, and a tradable matching
        // none of them passes. Futures and multi-legs share one check, each with its own base
        // asset.
        Tradable tradable = order.getTradable();
        if (tradable.isFuture()) {
            Future future = (Future) order.getTradable();
            return checkIfFutureOrSpreadOrderIsValid(future, future.getBaseAsset(),
                    order.getAmount(), order.getPrice(), order.getBuySell());
        }

        if (tradable.isOption()) {
            return checkIfOptionOrderIsValid(order.getTradable(), order.getAmount(),
                    order.getPrice(), order.getBuySell());
        }

        if (tradable.isStock()) {
            return checkIfStockOrderIsValid(order.getTradable(), order.getAmount(), order.getPrice());

        }

        if (tradable.isMultiLeg()) {
            MultiLeg multiLeg = (MultiLeg) order.getTradable();
            return checkIfFutureOrSpreadOrderIsValid(multiLeg, multiLeg.getBaseAsset(), order.getAmount(), order.getPrice(), order.getBuySell());
        }

        return true;

    }

    @Override
    public boolean checkTwoSidedQuote(TwoSidedQuote twoSidedQuote) {
        Tradable tradable = twoSidedQuote.getTradable();

        if (tradable.isFuture()) {
            Future future = (Future) twoSidedQuote.getTradable();
            boolean buyValid;
            boolean sellValid;
            // A side with zero amount counts as valid without checking. Both sides are always
            // evaluated, so a bad buy and a bad sell each report their own violation before the
            // combined result is returned.
            buyValid = twoSidedQuote.getBuyAmount() == 0 || checkIfFutureOrSpreadOrderIsValid(future, future.getBaseAsset(),
                    twoSidedQuote.getBuyAmount(), twoSidedQuote.getBuyPrice(), BuySell.buy);
            sellValid = twoSidedQuote.getSellAmount() == 0 || checkIfFutureOrSpreadOrderIsValid(future, future.getBaseAsset(),
                    twoSidedQuote.getSellAmount(), twoSidedQuote.getSellPrice(), BuySell.sell);
            return buyValid && sellValid;
        }

        if (tradable.isOption()) {
            boolean buyValid;
            boolean sellValid;
            buyValid = twoSidedQuote.getBuyAmount() == 0 ||
                    checkIfOptionOrderIsValid(twoSidedQuote.getTradable(), twoSidedQuote.getBuyAmount(),
                            twoSidedQuote.getBuyPrice(), BuySell.buy);
            sellValid = twoSidedQuote.getSellAmount() == 0 ||
                    checkIfOptionOrderIsValid(twoSidedQuote.getTradable(), twoSidedQuote.getSellAmount(),
                            twoSidedQuote.getSellPrice(), BuySell.sell);
            return buyValid && sellValid;
        }

        if (tradable.isStock()) {
            boolean buyValid;
            boolean sellValid;
            buyValid = twoSidedQuote.getBuyAmount() == 0 ||
                    checkIfStockOrderIsValid(twoSidedQuote.getTradable(),
                            twoSidedQuote.getBuyAmount(), twoSidedQuote.getBuyPrice());
            sellValid = twoSidedQuote.getSellAmount() == 0 ||
                    checkIfStockOrderIsValid(twoSidedQuote.getTradable(),
                            twoSidedQuote.getSellAmount(), twoSidedQuote.getSellPrice());
            return buyValid && sellValid;
        }

        // Quotes on multi-legs and other types reach this line and are accepted without checks,
        // whereas checkOrder routes multi-leg orders to the spread check.
        return true;

    }

    @Override
    public boolean isQualified(TradableType tradableType) {
        return tradableType.isStock() || tradableType.isOption() || tradableType.isFuture() || tradableType.isMultiLeg();
    }

    /**
     * Applies up to five checks in turn and returns at the first failure. They cover single-order
     * size, percent distance from a reference price and absolute distance from it. Next comes
     * absolute distance under the multiple-guards extension, optionally from the parallel
     * tradable's last deal, and finally, for multi-legs, distance from theoretical value.
     */
    private boolean checkIfFutureOrSpreadOrderIsValid(Tradable tradable, BaseAsset baseAsset, int orderAmount, float orderPrice, BuySell action) {
        if (futuresSettings == null) {
            gwKeeper.reportGuardViolation(true, "future guard settings is null. Please set limits at GuardEditor");
            return false;
        } else {
            // Amounts equal to the limit pass; only a strictly larger amount is rejected, e.g. 51
            // against a limit of 50.
            int maxSingleOrder = baseAsset.getGuardsExt().futMaxSingleOrder;
            if (orderAmount > maxSingleOrder) {
                gwKeeper.reportGuardViolation(true, "Future order amount: " + orderAmount + " > maxSingleOrder: " + maxSingleOrder + " for base asset: " + baseAsset);
                return false;
            }
            // The reference price falls back from last deal to bid to ask, and the first non-zero
            // one wins.
            float lastPrice = tradable.getLastDealPrice();
            if (lastPrice == 0) {//if exchange have no last deal
                lastPrice = tradable.getBid();
                if (lastPrice == 0) {
                    lastPrice = tradable.getAsk();
                }
            }
            // With no last deal, bid or ask, both reference-price checks below are skipped, but
            // the extension and fair-value checks still run.
            if (lastPrice != 0) {
                // The percent limit is global to the futures settings and is ignored when null or
                // not positive.
                Float diffFromLastPercent = futuresSettings.getDiffFromLast();
                if (diffFromLastPercent != null && diffFromLastPercent > 0) {
                    if (exceedPriceByPercent(diffFromLastPercent, lastPrice, orderPrice, action)) {
                        gwKeeper.reportGuardViolation(true, "Diff from last price in percent violation :  guard limit= " + diffFromLastPercent + " ,lastPrice=" +
                                lastPrice + " ,tradableName=" + tradable.getName() + " ,orderPrice= " + orderPrice);
                        return false;
                    }
                }

                // The absolute limit comes from the base asset's own guard extension and is
                // compared in price units.
                Float diffFromLastInPrice = baseAsset.getGuardsExt().diffFromLastInPrice;
                if (diffFromLastInPrice != null) {
                    // For Pack multi-legs on EURIBOR or STERLING, the limit is multiplied by 100
                    // before comparison, so 0.05 becomes 5.
                    if ((baseAsset == TABaseAsset.EURIBOR || baseAsset == TABaseAsset.STERLING) && tradable.isMultiLeg() && ((MultiLeg) tradable).getMultiLegType() == MultiLegType.Pack) {
                        diffFromLastInPrice = diffFromLastInPrice * 100;
                    }
                    if (exceedPriceByValue(diffFromLastInPrice, lastPrice, orderPrice, action, tradable.isBase32())) {
                        gwKeeper.reportGuardViolation(true, "Diff from last in price terms violation :  guard limit= " + diffFromLastInPrice + " ,lastPrice=" +
                                lastPrice + " ,tradableName=" + tradable.getName() + " ,orderPrice= " + orderPrice);
                        return false;
                    }
                }

            }
            // This block uses the limit from the multiple-guards extension and runs even when
            // lastPrice is zero.
            if (baseAsset.getMultipleGuardsExt() != null) {
                Float diffFromLastOrig = baseAsset.getMultipleGuardsExt().diffFromLastInPrice;
                if (diffFromLastOrig != null) {
                    // When connected mapped this tradable, the reference becomes the parallel
                    // tradable's last deal price, with no bid or ask fallback. Otherwise the price
                    // chosen above is kept.
                    if (parallelTradablesMap.containsKey(tradable)) {
                        lastPrice = parallelTradablesMap.get(tradable).getLastDealPrice();
                    }

                    if ((baseAsset == TABaseAsset.EURIBOR || baseAsset == TABaseAsset.STERLING) && tradable.isMultiLeg() && ((MultiLeg) tradable).getMultiLegType() == MultiLegType.Pack) {
                        diffFromLastOrig = diffFromLastOrig * 100;
                    }
                    if (exceedPriceByValue(diffFromLastOrig, lastPrice, orderPrice, action, tradable.isBase32())) {
                        gwKeeper.reportGuardViolation(true, "Diff from last in price terms violation :  guard limit= " + diffFromLastOrig + " ,lastPrice=" +
                                lastPrice + " ,tradableName=" + tradable.getName() + " ,orderPrice= " + orderPrice);
                        return false;
                    }
                }
            }
            if (tradable.isMultiLeg()) {
                // The fair-value limit is expressed in steps: a limit of 2 with a step of 0.005
                // allows a buy up to 0.01 above theoretical value.
                Float diffFromFVSpreads = baseAsset.getGuardsExt().diffFromFVSpreads;
                float theoreticValue = tradable.getTheoreticalValue();
                if (diffFromFVSpreads != null) {
                    diffFromFVSpreads = diffFromFVSpreads * tradable.getStep();
                    if (exceedPriceByValue(diffFromFVSpreads, theoreticValue, orderPrice, action, tradable.isBase32())) {
                        gwKeeper.reportGuardViolation(true, "Diff from FV spreads terms violation :  guard limit= " + diffFromFVSpreads + " ,FV=" +
                                theoreticValue + " ,tradableName=" + tradable.getName() + " ,orderPrice= " + orderPrice);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean checkIfOptionOrderIsValid(Tradable tradable, int orderAmount, float orderPrice, BuySell action) {

        // Delta exposure is the absolute product of amount and option delta, e.g. 10 lots at delta
        // -0.4 gives 4. It is computed before the settings check but only used after it.
        StockOption option = (StockOption) tradable;
        float delta = Math.abs(orderAmount * option.getDelta());
        float bsValue = option.getBsValue();

        if (optionsSettings == null) {
            gwKeeper.reportGuardViolation(true, "option guard settings is null. Please set limits at GuardEditor");
            return false;
        }
        // Limits are looked up per base asset of the option's identifier. Without them, every
        // option order for that asset is rejected.
        GeneralStockOptionSettings generalSettings = optionsSettings.getGeneralSettings(option.getTradableIdentifier().getBaseAsset());
        if (generalSettings == null) {
            gwKeeper.reportGuardViolation(true, "No general option settings (diff from theoretic, max delta) for base asset " + option.getTradableIdentifier().getBaseAsset() + ", define in guard editor first");
            return false;
        }

        // Conversion is off here, so the distance from the Black-Scholes value is a plain
        // difference in the adverse direction.
        if (exceedPriceByValue(generalSettings.getDiffFromTheoreticInPrice(), bsValue, orderPrice, action, false)) {
            gwKeeper.reportGuardViolation(true, true, true,
                    "diff from theoretic in price exceeded the maximum allowed : " +
                            "diff is : " + generalSettings.getDiffFromTheoreticInPrice() +
                            " theoretic : " + bsValue + " price " + orderPrice + " tradable : " +
                            tradable.getName() + " buysell : " + action.getChar());
            return false;
        }

        // The delta limit is not enforced while the guard manager reports itself partially active.
        if ((delta > generalSettings.getMaxDeltaSingleOrder()) && (!GuardManager.getInstance().isPartiallyActive())) {
            gwKeeper.reportGuardViolation(true, true, true, "the maximum delta in single order exceeded  maximum allowed : " +
                    " max delta  is : " + generalSettings.getMaxDeltaSingleOrder() + ", order delta : " + delta + ", theoretic : " + bsValue +
                    ", price " + orderPrice + ", tradable : " + tradable.getName() +
                    ", buysell : " + action.getChar());
            return false;
        }

        // A null enable flag counts as off. The check also needs the option's strike group
        // switched on, as connected does for the strike groups it finds when options settings
        // exist.
        if (optionsSettings.getEnableImpliedVolGuard() != null && optionsSettings.getEnableImpliedVolGuard() &&
                optionsSettings.isSGActiveForImpliedVolGuard(((StockOption) tradable).getStrikeGroup())) {
            //checks if the calculated vol of the option is too far away from the implied vol of the option
            float calculatedVol = ((StockOption) tradable).getStrike().getVolatility() * 100;
            // Without both a bid and an ask, on this option and on the strike's option by money,
            // there is no mid to derive implied vol from, so the check is skipped.
            if (((StockOption) tradable).hasBid() && ((StockOption) tradable).hasAsk()
                    && ((StockOption) tradable).getStrike().getOptionByMoney().hasBid()
                    && ((StockOption) tradable).getStrike().getOptionByMoney().hasAsk()) {
                // Both vols are scaled by 100, so their absolute difference is compared with the
                // configured points; 25.0 against 22.5 gives 2.5.
                double impliedVol = calcImpliedVol((StockOption) tradable) * 100;
                double absDiffFromImplied = Math.abs(calculatedVol - impliedVol);
                if (absDiffFromImplied > optionsSettings.getImpliedVolPoints()) {
                    gwKeeper.reportGuardViolation(true, true, true, "Calculated vol for option is too far from implied vol: option=" + ((StockOption) tradable).getDisplayString() + ", calculated vol=" + calculatedVol + ", implied vol=" + impliedVol + ", diff=" + absDiffFromImplied);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Solves implied vol from the strike's option by money rather than the option passed in. It
     * uses that option's bid-ask mid, the strike group's market value, and days to expiry over 365
     * as years. For example, bid 1.0 and ask 1.4 give a mid of 1.2, and 73 days give 0.2 years.
     */
    private double calcImpliedVol(StockOption optionToCalc) {
        StockOption option = optionToCalc.getStrike().getOptionByMoney();
        float mid = option.getBid() + (option.getAsk() - option.getBid()) * 0.5f;
        return VolatilityCalculator.resolveImplicitVolatilityForOption(option, mid, option.getStrikeGroup().getMarketValue(), option.getDaysToExpiration() / 365.0);
    }

    //how much would they like a guard for the stock limit to be - as a sum in money value
    private boolean checkIfStockOrderIsValid(Tradable tradable, int orderAmount, float orderPrice) {
        Stock stock = (Stock) tradable;
        float stockLastPrice = stock.getStockLastPriceByPhase();
        // The notional uses the higher of order price and last price by phase, times the money
        // multiplier. For example, 100 at 50 with a last of 52 and multiplier 1 gives 5200,
        // compared with the limit for the stock's current trading phase.
        float sumInMoney = orderAmount * Math.max(orderPrice, stockLastPrice)
                * stock.getMoneyMultiplier();
        TradingPhase phase = stock.getTradingPhase();
        if (sumInMoney > stockSettings.getMaxSumValue(phase)) {
            gwKeeper.reportGuardViolation(true, "Sum is greater than limit : "
                    + stockSettings.getMaxSumValue(phase) + " sum : " + sumInMoney + " phase : " + phase +
                    ", message: " + "maxSumValueByPhase");
            return false;
        }
        return true;
    }

    /**
     * Measures how far the order price lies against the side: a buy above or a sell below the
     * reference is positive, while the opposite is negative and never exceeds. With limit 0.5 and
     * reference 10, a buy at 10.6 gives 0.6 and exceeds, while a sell at 10.6 gives -0.6 and
     * passes.
     */
    private boolean exceedPriceByValue(float maxDiff, float theoretical, float orderPrice, BuySell buySell, boolean convertToBase32) {
        if (convertToBase32) {
            orderPrice = BaseConversionUtils.convertFromBase32(orderPrice);
            theoretical = BaseConversionUtils.convertFromBase32(theoretical);
        }
        float diff;
        if (buySell.isBuy()) {
            diff = orderPrice - theoretical;
        } else {
            diff = theoretical - orderPrice;
        }

        // When converting, the diff is taken on values converted from base 32 and converted back
        // before the comparison, so maxDiff is read in the same notation as the prices.
        if (convertToBase32) {
            diff = BaseConversionUtils.convertToBase32(diff);
        }

        return diff > maxDiff;
    }

    private boolean exceedPriceByPercent(float percent, float price, float orderPrice, BuySell buySell) {
        float diff;
        if (buySell.isBuy()) {
            diff = orderPrice - price;
        } else {
            diff = price - orderPrice;
        }

        // Only adverse moves are tested, and the threshold is the absolute value of percent of the
        // reference price. For example, 2 percent of 100 is 2, so a buy at 103 exceeds and a buy
        // at 101.5 does not.
        if (diff > 0) {
            float pricePercent = Math.abs((price * (percent / 100)));
            return diff > pricePercent;
        }

        return false;

    }

    /**
     * Prints the outcome of four buy comparisons with base-32 conversion, each against reference
     * 101.315. The instance is built with null arguments, and exceedPriceByValue reads no instance
     * fields.
     */
    public static void main(String[] args) {
        SimpleOrderGuard simpleOrderGuard = new SimpleOrderGuard(null, null, null, null);
        test(simpleOrderGuard, 0.005f, 101.315f, 102.00f);
        test(simpleOrderGuard, 0.015f, 101.315f, 102.01f);
        test(simpleOrderGuard, 0.020f, 101.315f, 102.015f);
        test(simpleOrderGuard, 0.002f, 101.315f, 102.020f);
    }

    /**
     * Prints not valid when the buy price exceeds the reference by more than diff after
     * conversion, and valid otherwise.
     */
    private static void test(SimpleOrderGuard simpleOrderGuard, float diff, float price1, float price2) {
        boolean exceed = simpleOrderGuard.exceedPriceByValue(diff, price1, price2, BuySell.buy, true);
        System.out.println(price1 + ", " + price2 + ", " + diff + " - " + (exceed ? "not valid" : "valid"));
    }
}
