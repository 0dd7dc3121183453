/*
 * Tracks, for each future, how much order and quote quantity is outstanding on the long side and
 * on the short side. It uses these running totals to accept or refuse new futures orders,
 * multi-leg orders and two-sided quotes. After connected has filled the per-base-asset counters
 * and the month-matched links between grouped base assets, each check first adds the candidate's
 * contribution. It then tests the resulting totals against the outstanding, position, per-future,
 * group and net limits, and subtracts the contribution again when a limit is breached. Deal,
 * order-deletion and quote-cancel callbacks later take off what was added. The two static maps are
 * shared by every instance of the guard.
 */
package com.dorrovan.mmm.utils.guards.outstanding;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.guards.BaseAssetGuardsExt;
import com.dalrolio.capital.settings.FuturesLowLevelSettings;
import com.dalrolio.capital.settings.OutStandingPosition;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.QuoteChangeListener;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.guards.GWKeeper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The same object adds contributions during checks and removes them through the deal, order and
 * quote listener callbacks. The per-future counters live in each base asset's guards extension
 * rather than in this object, so any code holding that extension sees the same numbers.
 */
public class FuturesOutStandingPositionGuard extends AbstractOutstandingPositionGuard
        implements  DealHappenedListener, OrderChangeListener, QuoteChangeListener {
    /**
     * Sign multipliers passed to updateOutStandingPosition: an amount of 5 with DEC becomes a
     * delta of -5 on the counter, and with ADD a delta of +5.
     */
    private static final int DEC = -1;
    private static final int ADD = 1;

    /**
     * Read only by clearOutstandingValues, which uses its outstanding-position entries to pick the
     * base assets whose counters are reset.
     */
    private final FuturesLowLevelSettings futuresLowLevelSettings;

    //future market of every base asset known to the connected feed handlers.
    private static Map<BaseAsset, FutureMarket> baseAssetFutureMarketMap = new HashMap<>();

    //for every future in a multiple-guards group, the futures of the other group base assets with the same month and year.
    private static Map<Future, List<Future>> futureListMap = new HashMap<>();


    public FuturesOutStandingPositionGuard(GWKeeper gwKeeper, FuturesLowLevelSettings futuresLowLevelSettings) {
        super(gwKeeper);
        this.futuresLowLevelSettings = futuresLowLevelSettings;
    }

    /**
     * Must run before any check. It registers an empty counter for every future of every feed
     * handler's future markets, so the base-asset totals and calcFuturesNetPosition, which walk
     * the counter maps, include each listed future. It also builds futureListMap, which the group
     * limit checks read.
     */
    public void connected(TheOnlyTradingConnection tradingConnection) {
        super.connected(tradingConnection);

        //initialize all necessary data structures.
        for (Node<FeedHandler> node = tradingConnection.getFeedHandlers().next(); node.isNotHeader(); node = node.next()) {
            for (FutureMarket futureMarket : node.value.getMarketsManager().getFutureMarkets()) {
                baseAssetFutureMarketMap.put(futureMarket.getBaseAsset(), futureMarket);
                for (Future future : futureMarket.getFutures()) {
                    future.getBaseAsset().getGuardsExt().futRTOutstandingPositionMap.put(future, new RealTimeOutstandingPosition());
                }
            }
        }
        // Runs only after the first loop has filled baseAssetFutureMarketMap, because each group
        // member looks up the markets of the other members of its group.
        for (BaseAsset baseAsset : baseAssetFutureMarketMap.keySet()) {
            BaseAssetGuardsExt multipleGuardsExt = baseAsset.getMultipleGuardsExt();
            // A base asset with no group, or with a group that has no additional member, gets no
            // futureListMap entries, so group checks find no partner futures for its contracts.
            if (multipleGuardsExt == null || (multipleGuardsExt.additionalBaseAsset1 == null && multipleGuardsExt.additionalBaseAsset2 == null)) {
                continue;
            }
            FutureMarket mainFutureMarket = baseAssetFutureMarketMap.get(multipleGuardsExt.mainBaseAsset);
            FutureMarket futureMarket1 = multipleGuardsExt.additionalBaseAsset1 != null ? baseAssetFutureMarketMap.get(multipleGuardsExt.additionalBaseAsset1) : null;
            FutureMarket futureMarket2 = multipleGuardsExt.additionalBaseAsset2 != null ? baseAssetFutureMarketMap.get(multipleGuardsExt.additionalBaseAsset2) : null;
            // Without the main asset's market no partner month can be matched for any member, so
            // this base asset is skipped.
            if (mainFutureMarket == null) {
                continue;
            }
            // Each member maps each of its own futures to the futures of the other members with
            // the same month name and year. For example, a main asset's March contract lists the
            // March contracts of additional assets 1 and 2, leaving out any member that has no
            // such month, so a list may hold zero, one or two futures.
            if (baseAsset.equals(multipleGuardsExt.mainBaseAsset)) {
                for (Future future : mainFutureMarket.getFutures()) {
                    Future future1 = futureMarket1 != null ? futureMarket1.getFutureForMonthAndYear(future.getMonth().name(), future.getYear()) : null;
                    Future future2 = futureMarket2 != null ? futureMarket2.getFutureForMonthAndYear(future.getMonth().name(), future.getYear()) : null;
                    List<Future> futures = new ArrayList<>();
                    if (future1 != null) {
                        futures.add(future1);
                    }
                    if (future2 != null) {
                        futures.add(future2);
                    }
                    futureListMap.put(future, futures);
                }
            } else if (futureMarket1 != null && baseAsset.equals(multipleGuardsExt.additionalBaseAsset1)) {
                for (Future future : futureMarket1.getFutures()) {
                    Future mainFuture = mainFutureMarket.getFutureForMonthAndYear(future.getMonth().name(), future.getYear());
                    Future future2 = futureMarket2 != null ? futureMarket2.getFutureForMonthAndYear(future.getMonth().name(), future.getYear()) : null;
                    List<Future> futures = new ArrayList<>();
                    if (mainFuture != null) {
                        futures.add(mainFuture);
                    }
                    if (future2 != null) {
                        futures.add(future2);
                    }
                    futureListMap.put(future, futures);
                }
            } else if (futureMarket2 != null && baseAsset.equals(multipleGuardsExt.additionalBaseAsset2)) {
                for (Future future : futureMarket2.getFutures()) {
                    Future mainFuture = mainFutureMarket.getFutureForMonthAndYear(future.getMonth().name(), future.getYear());
                    Future future1 = futureMarket1 != null ? futureMarket1.getFutureForMonthAndYear(future.getMonth().name(), future.getYear()) : null;
                    List<Future> futures = new ArrayList<>();
                    if (mainFuture != null) {
                        futures.add(mainFuture);
                    }
                    if (future1 != null) {
                        futures.add(future1);
                    }
                    futureListMap.put(future, futures);
                }
            }
        }
    }

    /**
     * A fill takes its amount off the counter for the deal's side of that future. Only deals whose
     * tradable is a future change the counters here; other tradables are ignored.
     */
    public void dealHappened(Deal deal) {
        Tradable tradable = deal.getTradable();
        if (tradable != null && tradable.isFuture()) {
            Future future = (Future) tradable;
            updateOutStandingPosition(future, deal.getAmount(), DEC, deal.getBuySell(), false);
        }
    }

    /**
     * Approval and modification leave the counters as they are, since the contribution was already
     * added when the order was checked.
     */
    public void orderApproved(Order order) {
    }

    public void orderModified(Order order) {
    }

    /**
     * A rejected order gives back orgOSPAmountContrib, the exact amount added during its check;
     * for a replace this is the difference, not the full amount. Other deletions give back the
     * order's current amount, but only when no update is pending on the order.
     */
    public void orderDeleted(Order order) {
        Tradable tradable = order.getTradable();
        if (tradable == null) {
            return;
        }
        if (tradable.isFuture()) {
            Future future = (Future) tradable;
            if (order.getOrderStatus() == OrderStatus.Rejected) {
                updateOutStandingPosition(future, order.orgOSPAmountContrib, DEC, order.getBuySell(), false);
            } else if (!order.isUpdatePending()) {
                updateOutStandingPosition(future, order.getAmount(), DEC, order.getBuySell(), false);
            }
        } else if (tradable.isMultiLeg()) {
            MultiLeg multiLeg = (MultiLeg) tradable;
            if (order.getOrderStatus() == OrderStatus.Rejected) {
                for (int i = 0; i < multiLeg.getNumberOfLegs(); i++) {
                    // For a sell order each leg's action is flipped. This is the same mapping used
                    // when the legs were added in checkMultiLegOrder, so the matching side of each
                    // leg's future is decremented.
                    BuySell action = order.isBuy() ? multiLeg.getAction(i) : multiLeg.getAction(i).getOpposite();
                    // Leg amounts are rounded the same way as when they were added. For example, a
                    // contribution of 3 with a leg quantity of 0.5 gives Math.round(1.5) = 2 on
                    // both the add and the remove.
                    int amount = Math.round(order.orgOSPAmountContrib * multiLeg.getQuantity(i));
                    updateOutStandingPosition(multiLeg.getFuture(i), amount, DEC, action, false);
                }
            } else if (!order.isUpdatePending()) {
                for (int i = 0; i < multiLeg.getNumberOfLegs(); i++) {
                    BuySell action = order.isBuy() ? multiLeg.getAction(i) : multiLeg.getAction(i).getOpposite();
                    int amount = Math.round(order.getAmount() * multiLeg.getQuantity(i));
                    updateOutStandingPosition(multiLeg.getFuture(i), amount, DEC, action, false);
                }
            }
        }
    }

    public void orderCancledFailure(Order order) {
    }

    /**
     * Adds amount * sign to the real-time outstanding position of the future on the side given by buySell and
     * returns the total outstanding position of the future's base asset on that side.
     * When revertSupport is set, the delta is also recorded so it can be reverted later.
     */
    public int updateOutStandingPosition(Future future, int amount, int sign, BuySell buySell, boolean revertSupport) {
        boolean isLong = buySell.isBuy();
        int contrib = amount * sign; //positive for ADD, negative for DEC.
        RealTimeOutstandingPosition rtOutstandingPosition = future.getBaseAsset().getGuardsExt().futRTOutstandingPositionMap.get(future);
        // Counters for futures that connected did not register are created on first use, so later
        // base-asset totals include them too.
        if (rtOutstandingPosition == null) {
            rtOutstandingPosition = new RealTimeOutstandingPosition();
            future.getBaseAsset().getGuardsExt().futRTOutstandingPositionMap.put(future, rtOutstandingPosition);
        }
        rtOutstandingPosition.increment(isLong, contrib);
        // Only checkTwoSidedQuote passes true here. addOSPDelta records the same signed delta
        // against this counter.
        if (revertSupport) {
            addOSPDelta(rtOutstandingPosition, isLong, contrib);
        }
        // The return value is the base-asset total for the given side, not the single future's
        // value. For example, long counters of 3 and 4 on two futures return 7.
        return getTotalOutstandingPosition(isLong, future.getBaseAsset().getGuardsExt());
    }

    /**
     * Sums one side over every counter of the base asset. Callers compare the result with
     * futMaxOutstanding and feed it into the position checks.
     */
    public static int getTotalOutstandingPosition(boolean isLong, BaseAssetGuardsExt guardsExt) {
        int sum = 0;
        for (RealTimeOutstandingPosition outstandingPosition : guardsExt.futRTOutstandingPositionMap.values()) {
            sum += isLong ? outstandingPosition.getLongAmount() : outstandingPosition.getShortAmount();
        }
        return sum;
    }

    /**
     * Net outstanding is long minus short summed over the base asset's futures. For example, long
     * 5 and short 8 on one future give -3.
     */
    private static int getTotalNetOutstandingPosition(BaseAssetGuardsExt guardsExt) {
        int sum = 0;
        for (RealTimeOutstandingPosition outstandingPosition : guardsExt.futRTOutstandingPositionMap.values()) {
            sum += outstandingPosition.getLongAmount();
            sum -= outstandingPosition.getShortAmount();

        }
        return sum;
    }


    /**
     * Adds the net outstanding of the group's main asset and of each additional asset that is set.
     * A future whose base asset has no group yields 0.
     */
    private static int getTotalGroupNetOutstandingPosition(Future future) {
        BaseAssetGuardsExt multipleGuardsExt = future.getBaseAsset().getMultipleGuardsExt();
        if (multipleGuardsExt != null) {

            int sum = getTotalNetOutstandingPosition(multipleGuardsExt.mainBaseAsset.getGuardsExt());
            if (multipleGuardsExt.additionalBaseAsset1 != null) {
                sum += getTotalNetOutstandingPosition(multipleGuardsExt.additionalBaseAsset1.getGuardsExt());
            }
            if (multipleGuardsExt.additionalBaseAsset2 != null) {
                sum += getTotalNetOutstandingPosition(multipleGuardsExt.additionalBaseAsset2.getGuardsExt());
            }
            return sum;
        }

        return 0;
    }


    /**
     * The cast assumes that any tradable which is not a future is a multi-leg, the other type that
     * isQualified accepts.
     */
    public boolean checkOrder(Order order) {
        if (order.getTradable().isFuture()) {
            Future future = (Future) order.getTradable();
            if (!checkFutureOrder(future, order)) {
                return false;
            }
        } else {
            MultiLeg multiLeg = (MultiLeg) order.getTradable();
            if (!checkMultiLegOrder(multiLeg, order)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The order's contribution is added to the counters before any limit is tested, so every later
     * check sees the order as if it were live. Each failing branch subtracts the same
     * amountContrib before reporting. On success the contribution stays until a deal, deletion or
     * rejection removes it.
     */
    private boolean checkFutureOrder(Future future, Order order) {
        BaseAssetGuardsExt guardsExt = future.getBaseAsset().getGuardsExt();
        int maxOutstandingPosition = guardsExt.futMaxOutstanding;
        if (!validateMaxOutstandingPositionParam(maxOutstandingPosition, future.getBaseAsset(), future)) {
            return false;
        }

        int amountContrib = calcAmountContrib(order);
        // Saved so that orderDeleted can remove exactly this amount if the exchange rejects the
        // order.
        order.orgOSPAmountContrib = amountContrib;
        int outStandingPosition = updateOutStandingPosition(future, amountContrib, ADD, order.getBuySell(), false);
        // Compares the base-asset total on the order's side with the limit, not the total of this
        // future alone.
        if (outStandingPosition > maxOutstandingPosition) {
            updateOutStandingPosition(future, amountContrib, DEC, order.getBuySell(), false);
            gwKeeper.reportGuardViolation(true, true, true, "The out standing position exceeded  maximum allowed :\n in baseAsset:" +
                    future.getBaseAsset() + " in future: " + future.getName() + " \n max allowed  is : " + maxOutstandingPosition + " position  : " + outStandingPosition);
            return false;
        }
        // Uses the side total just returned as the outstanding quantity, so quantity resting on
        // other futures of the same base asset also counts against this future's position limit.
        boolean valid = validateMaxPositionNoErrorReport(future, order.getBuySell(), guardsExt, outStandingPosition);
        if (!valid) {
            updateOutStandingPosition(future, amountContrib, DEC, order.getBuySell(), false);
            int maxPos = order.getBuySell().isBuy() ? guardsExt.futMaxLongPos : guardsExt.futMaxShortPos;
            int position = future.getPosition().getTotalAmount();
            gwKeeper.reportGuardViolation(true, true, true, "The possible position exceeded  maximum allowed :\n" +
                    " in baseAsset: " + future.getBaseAsset() + " in future: " + future.getName() + " \n max pos allowed  is: " + maxPos +
                    " position: " + position + " outstanding: " + outStandingPosition + ", order action: " + order.getBuySell()
                    + ", order amount: " + order.getAmount());
            return false;
        }
        // Reads only this future's own counter, which already holds the new contribution.
        valid = validateMaxPositionPerFutureNoErrorReport(future, order.getBuySell(), guardsExt);
        if (!valid) {
            updateOutStandingPosition(future, amountContrib, DEC, order.getBuySell(), false);
            int maxPos = order.getBuySell().isBuy() ? guardsExt.maxLongPosPerFuture : guardsExt.maxShortPosPerFuture;
            int position = future.getPosition().getTotalAmount();
            gwKeeper.reportGuardViolation(true, true, true, "The possible position per future exceeded  maximum allowed :\n" +
                    " in baseAsset: " + future.getBaseAsset() + " in future: " + future.getName() + " \n max pos allowed  is: " + maxPos +
                    " position: " + position + " outstanding: " + outStandingPosition + ", order action: " + order.getBuySell() + ", order amount: " + order.getAmount());
            return false;
        }
        // A null net limit turns this check off. The net position sums the actual positions of the
        // futures that have counters, and the net outstanding adds long minus short of those
        // counters.
        if (guardsExt.maxNetPosition != null) {
            int netPosition = calcFuturesNetPosition(guardsExt);
            int totalNetOutstandingPosition = getTotalNetOutstandingPosition(guardsExt);
            valid = validateNetPosition(guardsExt, netPosition, totalNetOutstandingPosition);
            if (!valid) {
                updateOutStandingPosition(future, amountContrib, DEC, order.getBuySell(), false);
                gwKeeper.reportGuardViolation(true, true, true, "The possible net position exceeded  maximum allowed :\n" +
                        " in baseAsset: " + future.getBaseAsset() + " in future: " + future.getName() + " \n max net pos allowed  is: " + guardsExt.maxNetPosition +
                        " net position: " + netPosition + " net outstanding: " + totalNetOutstandingPosition + ", order action: " + order.getBuySell() + ", order amount: " + order.getAmount());
                return false;
            }
        }
        if (future.getBaseAsset().getMultipleGuardsExt() != null) {
            BaseAssetGuardsExt multipleGuardsExt = future.getBaseAsset().getMultipleGuardsExt();
            valid = validateMaxPositionPerFutureGroupNoErrorReport(future, order.getBuySell(), multipleGuardsExt);
            if (!valid) {
                updateOutStandingPosition(future, amountContrib, DEC, order.getBuySell(), false);
                int maxPos = order.getBuySell().isBuy() ? multipleGuardsExt.maxLongPosPerFuture : multipleGuardsExt.maxShortPosPerFuture;
                int position = future.getPosition().getTotalAmount();
                // Used only for the report: position and outstanding are widened to include the
                // partner futures of the same month, in line with what the group check summed.
                if (futureListMap.containsKey(future)) {
                    for (Future refFuture : futureListMap.get(future)) {
                        position += refFuture.getPosition().getTotalAmount();
                        outStandingPosition += order.getBuySell().isBuy() ?
                                refFuture.getBaseAsset().getGuardsExt().futRTOutstandingPositionMap.get(refFuture).getLongAmount() :
                                refFuture.getBaseAsset().getGuardsExt().futRTOutstandingPositionMap.get(refFuture).getShortAmount();
                    }
                }
                gwKeeper.reportGuardViolation(true, true, true, "MultiGuards- The possible position per future exceeded" +
                        " maximum allowed :\n in baseAsset: " + future.getBaseAsset() + " in future: " + future.getName() +
                        " \n max pos allowed  is: " + maxPos + " position: " + position
                        + " outstanding: " + outStandingPosition + ", order action: " + order.getBuySell()
                        + ", order amount: " + order.getAmount());
                return false;
            }
            // The group net check adds the actual and outstanding net of all member base assets,
            // using the group extension's limit.
            if (multipleGuardsExt.maxNetPosition != null) {
                int netPosition = calcFuturesGroupNetPosition(future);
                int totalNetOutstandingPosition = getTotalGroupNetOutstandingPosition(future);
                valid = validateNetPosition(multipleGuardsExt, netPosition, totalNetOutstandingPosition);
                if (!valid) {
                    updateOutStandingPosition(future, amountContrib, DEC, order.getBuySell(), false);
                    gwKeeper.reportGuardViolation(true, true, true, "MultiGuards - The possible net position exceeded" +
                            "  maximum allowed :\n in baseAsset: " + future.getBaseAsset() + " in future: " + future.getName() +
                            " \n max net pos allowed  is: " + multipleGuardsExt.maxNetPosition + " net position: " + netPosition +
                            " net outstanding: " + totalNetOutstandingPosition + ", order action: " +
                            order.getBuySell() + ", order amount: " + order.getAmount());
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Sums actual positions over the keys of the counter map. After connected, these keys are the
     * listed futures of the base asset plus any future created lazily in
     * updateOutStandingPosition.
     */
    private static int calcFuturesNetPosition(BaseAssetGuardsExt guardsExt) {
        int netPosition = 0;
        for (Future futureInMarket : guardsExt.futRTOutstandingPositionMap.keySet()) {
            netPosition += futureInMarket.getPosition().getTotalAmount();
        }
        return netPosition;
    }

    /**
     * Totals the actual net position across the group's main and additional base assets. It
     * returns 0 when the future's base asset has no group.
     */
    private static int calcFuturesGroupNetPosition(Future future) {
        BaseAssetGuardsExt multipleGuardsExt = future.getBaseAsset().getMultipleGuardsExt();
        if (multipleGuardsExt != null) {
            int netPosition = calcFuturesNetPosition(multipleGuardsExt.mainBaseAsset.getGuardsExt());
            if (multipleGuardsExt.additionalBaseAsset1 != null) {
                netPosition += calcFuturesNetPosition(multipleGuardsExt.additionalBaseAsset1.getGuardsExt());
            }
            if (multipleGuardsExt.additionalBaseAsset2 != null) {
                netPosition += calcFuturesNetPosition(multipleGuardsExt.additionalBaseAsset2.getGuardsExt());
            }
            return netPosition;
        }
        return 0;
    }


    /**
     * All legs are added before any check, because legs on the same base asset may add to both
     * sides. The outstanding limit is therefore tested on both sides at once. Per-leg checks run
     * in leg order and stop at the first failure, and every failure path calls
     * revertOutstandingPosition to take all legs back out.
     */
    private boolean checkMultiLegOrder(MultiLeg multiLeg, Order order) {
        BaseAssetGuardsExt guardsExt = multiLeg.getBaseAsset().getGuardsExt();
        int maxOutstandingPosition = guardsExt.futMaxOutstanding;
        if (!validateMaxOutstandingPositionParam(maxOutstandingPosition, multiLeg.getBaseAsset(), multiLeg)) {
            return false;
        }
        int amountContrib = calcAmountContrib(order);
        // A sell order applies the opposite of each leg's action.
        order.orgOSPAmountContrib = amountContrib; // used when the order is rejected to revert its contribution

        for (int i = 0; i < multiLeg.getNumberOfLegs(); i++) {
            BuySell action = order.getBuySell().isBuy() ? multiLeg.getAction(i) : multiLeg.getAction(i).getOpposite();
            // For example, a contribution of 10 with a leg quantity of 0.5 adds 5 to that leg's
            // future.
            int amount = Math.round(amountContrib * multiLeg.getQuantity(i));
            updateOutStandingPosition(multiLeg.getFuture(i), amount, ADD, action, false);
        }
        //totals of both sides after adding the contributions of all legs
        int totalOutstandingPositionForBuy = getTotalOutstandingPosition(true, guardsExt);
        int totalOutstandingPositionForSell = getTotalOutstandingPosition(false, guardsExt);
        // Both sides must stay within the limit, since the legs may have added quantity to either
        // side.
        if (totalOutstandingPositionForBuy <= maxOutstandingPosition && totalOutstandingPositionForSell <= maxOutstandingPosition) {
            for (int i = 0; i < multiLeg.getNumberOfLegs(); i++) {
                BuySell action = order.getBuySell().isBuy() ? multiLeg.getAction(i) : multiLeg.getAction(i).getOpposite();
                Future future = multiLeg.getFuture(i);
                // Each leg is checked against the whole base-asset total for its own side, not
                // only the quantity of that leg.
                int outStandingPositionFuture = action.isBuy() ? totalOutstandingPositionForBuy : totalOutstandingPositionForSell;
                if (!validateMaxPositionNoErrorReport(future, action, guardsExt, outStandingPositionFuture)) {
                    revertOutstandingPosition(order, amountContrib, multiLeg);
                    int maxPos = action.isBuy() ? guardsExt.futMaxLongPos : guardsExt.futMaxShortPos;
                    int position = future.getPosition().getTotalAmount();
                    gwKeeper.reportGuardViolation(true, true, true, "The possible position exceeded  maximum allowed :" +
                            "\n in baseAsset: " + multiLeg.getBaseAsset() + " in future: " + future.getName() + " \n max pos allowed  is: " + maxPos + " position: " + position
                            + " outstanding: " + outStandingPositionFuture + ", order action: " + action + ", order amount: " + order.getAmount());
                    return false;
                }
                if(!validateMaxPositionPerFutureNoErrorReport(future, action, guardsExt)){
                    revertOutstandingPosition(order, amountContrib, multiLeg);
                    int maxPos = action.isBuy() ? guardsExt.maxLongPosPerFuture : guardsExt.maxShortPosPerFuture;
                    int position = future.getPosition().getTotalAmount();
                    gwKeeper.reportGuardViolation(true, true, true, "The possible position per future exceeded  maximum allowed :" +
                            "\n in baseAsset: " + multiLeg.getBaseAsset() + " in future: " + future.getName() + " \n max pos allowed  is: " + maxPos + " position: " + position
                            + " outstanding: " + outStandingPositionFuture + ", order action: " + action + ", order amount: " + order.getAmount());
                    return false;
                }

                // The group per-future check uses each leg future's own base asset to find its
                // group and partner futures.
                if (future.getBaseAsset().getMultipleGuardsExt() != null) {
                    BaseAssetGuardsExt multipleGuardsExt = future.getBaseAsset().getMultipleGuardsExt();
                    if(!validateMaxPositionPerFutureGroupNoErrorReport(future, action, multipleGuardsExt)){
                        revertOutstandingPosition(order, amountContrib, multiLeg);
                        int maxPos = action.isBuy() ? multipleGuardsExt.maxLongPosPerFuture : multipleGuardsExt.maxShortPosPerFuture;
                        int position = future.getPosition().getTotalAmount();
                        if (futureListMap.containsKey(future)) {
                            for (Future refFuture : futureListMap.get(future)) {
                                position += refFuture.getPosition().getTotalAmount();
                            }
                        }
                        gwKeeper.reportGuardViolation(true, true, true, "MultiGuards - The possible position per future " +
                                "exceeded  maximum allowed :\n in baseAsset: " + multiLeg.getBaseAsset() + " in future: " + future.getName() +
                                " \n max pos allowed  is: " + maxPos + " position: " + position + " outstanding: " + outStandingPositionFuture +
                                ", order action: " + action + ", order amount: " + order.getAmount());
                        return false;
                    }
                }

            }
            // After all legs pass, the base-asset net limit is checked once for the whole order,
            // since it does not depend on the individual leg.
            if (guardsExt.maxNetPosition != null) {
                int netPosition = calcFuturesNetPosition(guardsExt);
                int totalNetOutstandingPosition = getTotalNetOutstandingPosition(guardsExt);
                boolean valid = validateNetPosition(guardsExt, netPosition, totalNetOutstandingPosition);
                if (!valid) {
                    revertOutstandingPosition(order, amountContrib, multiLeg);
                    gwKeeper.reportGuardViolation(true, true, true, "The possible net position exceeded  maximum allowed :\n" +
                            " in baseAsset: " + multiLeg.getBaseAsset() + " in spread: " + multiLeg.getName() + " \n max net pos allowed  is: " + guardsExt.maxNetPosition +
                            " net position: " + netPosition + " net outstanding: " + totalNetOutstandingPosition + ", order action: " + order.getBuySell() + ", order amount: " + order.getAmount());
                    return false;
                }
            }
            // Leg 0's future is used only to find the group whose totals are summed.
            if (multiLeg.getBaseAsset().getMultipleGuardsExt() != null && multiLeg.getBaseAsset().getMultipleGuardsExt().maxNetPosition != null) {
                BaseAssetGuardsExt multipleGuardsExt = multiLeg.getBaseAsset().getMultipleGuardsExt();
                int netPosition = calcFuturesGroupNetPosition(multiLeg.getFuture(0));
                int totalNetOutstandingPosition = getTotalGroupNetOutstandingPosition(multiLeg.getFuture(0));
                boolean valid = validateNetPosition(multipleGuardsExt, netPosition, totalNetOutstandingPosition);
                if (!valid) {
                    revertOutstandingPosition(order, amountContrib, multiLeg);
                    gwKeeper.reportGuardViolation(true, true, true, "MultiGuards - The possible net position exceeded " +
                            " maximum allowed :\n in baseAsset: " + multiLeg.getBaseAsset() + " in spread: " + multiLeg.getName() +
                            " \n max net pos allowed  is: " + multipleGuardsExt.maxNetPosition + " net position: " + netPosition +
                            " net outstanding: " + totalNetOutstandingPosition + ", order action: " + order.getBuySell() + ", order amount: " + order.getAmount());
                    return false;
                }
            }
        } else {    //in case of exceeding - revert (DEC) all the amounts to compensate the failure of the order
            revertOutstandingPosition(order, amountContrib, multiLeg);
            gwKeeper.reportGuardViolation(true, true, true, "The out standing position exceeded  maximum allowed :\n in baseAsset:" +
                    multiLeg.getBaseAsset() + " \n max allowed  is : " + maxOutstandingPosition + " actual for buy: " + totalOutstandingPositionForBuy + " actual for sell: " + totalOutstandingPositionForSell);
            return false;
        }
        return true;
    }

    /**
     * Undoes the add loop of checkMultiLegOrder leg by leg, with the same side mapping and
     * rounding, so each counter returns to its earlier value.
     */
    private void revertOutstandingPosition(Order order, int amountContrib, MultiLeg multiLeg) {
        for (int i = 0; i < multiLeg.getNumberOfLegs(); i++) {
            BuySell action = order.getBuySell().isBuy() ? multiLeg.getAction(i) : multiLeg.getAction(i).getOpposite();
            int amount = Math.round(amountContrib * multiLeg.getQuantity(i));
            updateOutStandingPosition(multiLeg.getFuture(i), amount, DEC, action, false);
        }
    }

    //in case of a replace order, only the diff substracted of the previouos order is taken in account
    private int calcAmountContrib(Order order) {
        // For example, a new order for 10 replacing one for 4 contributes 6. If the replaced
        // order's amount is 0 the contribution is 0. A smaller replacement, 3 replacing 5, gives
        // -2 and so lowers the counter.
        int amountContrib = order.getAmount();
        Order orderToReplace = order.orderToReplace;
        if (orderToReplace != null) {
            if (orderToReplace.getAmount() == 0) {
                amountContrib = 0;
            } else {
                amountContrib -= orderToReplace.getAmount();
            }
        }
        return amountContrib;
    }


    /**
     * A limit of 0 refuses every order for the base asset outright, and the refusal is reported as
     * an outstanding breach before any counter is touched.
     */
    private boolean validateMaxOutstandingPositionParam(int maxOutstandingPosition, BaseAsset baseAsset, Tradable tradable) {
        if (maxOutstandingPosition == 0) {
            gwKeeper.reportGuardViolation(true, true, true, "The out standing position exceeded  maximum allowed :\n in baseAsset:" +
                    baseAsset + " in tradable: " + tradable.getName() + " \n max allowed  is : " + maxOutstandingPosition);
            return false;
        }
        return true;
    }


    /**
     * The possible position is the actual position plus the side's outstanding total scaled by the
     * action's getMult. Buys must stay at or below futMaxLongPos, and sells at or above minus
     * futMaxShortPos.
     */
    private boolean validateMaxPositionNoErrorReport(Future future, BuySell orderAction, BaseAssetGuardsExt guardsExt, int outStandingPosition) {
        int maxPos = orderAction.isBuy() ? guardsExt.futMaxLongPos : guardsExt.futMaxShortPos;
        int position = future.getPosition().getTotalAmount();
        int possiblePosition = position + outStandingPosition * orderAction.getMult();
        return orderAction.isBuy() ? possiblePosition <= maxPos : possiblePosition >= -maxPos;
    }

    /**
     * A null limit means that side is not checked. For example, position 3 with a long counter of
     * 4 and a limit of 6 gives 7 and fails; position -2 with a short counter of 5 and a limit of 6
     * gives -7 and fails.
     */
    private boolean validateMaxPositionPerFutureNoErrorReport(Future future, BuySell orderAction, BaseAssetGuardsExt guardsExt) {
        int position = future.getPosition().getTotalAmount();
        // Callers pass the future's own base-asset extension, where connected or
        // updateOutStandingPosition registered the counter. A missing counter counts as 0.
        RealTimeOutstandingPosition rtOutstandingPosition = guardsExt.futRTOutstandingPositionMap.get(future);
        if (orderAction.isBuy()) {
            Integer maxPos = guardsExt.maxLongPosPerFuture;
            if (maxPos == null) { //no max position defined
                return true;
            } else {
                int outStandingPosition = rtOutstandingPosition != null ? (int) rtOutstandingPosition.getLongAmount() : 0;
                int possiblePosition = position + outStandingPosition;
                if (possiblePosition > maxPos) {
                    return false;
                }
            }

        } else {
            Integer maxPos = guardsExt.maxShortPosPerFuture;
            if (maxPos == null) { //no max position defined
                return true;
            } else {
                int outStandingPosition = rtOutstandingPosition != null ? (int) rtOutstandingPosition.getShortAmount() : 0;
                int possiblePosition = position - outStandingPosition;
                if (possiblePosition < -maxPos) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Works like the per-future check, but the position and outstanding also include the partner
     * futures from futureListMap, and the limits come from the group extension. For example, own
     * position 2, partner position 3, own long counter 1 and partner long counter 1 against a
     * limit of 6 give 7, so a buy fails.
     */
    private boolean validateMaxPositionPerFutureGroupNoErrorReport(Future future, BuySell orderAction, BaseAssetGuardsExt guardsExt) {
        int position = future.getPosition().getTotalAmount();
        RealTimeOutstandingPosition rtOutstandingPosition = future.getBaseAsset().getGuardsExt().futRTOutstandingPositionMap.get(future);
        int refFutureOutstandingPositionLong = 0;
        int refFutureOutstandingPositionShort = 0;
        if (futureListMap.containsKey(future)) {
            for (Future refFuture : futureListMap.get(future)) {
                BaseAssetGuardsExt refGuardsExt = refFuture.getBaseAsset().getGuardsExt();
                position += refFuture.getPosition().getTotalAmount();
                RealTimeOutstandingPosition realTimeOutstandingPosition = refGuardsExt.futRTOutstandingPositionMap.get(refFuture);
                refFutureOutstandingPositionLong += realTimeOutstandingPosition != null ?
                        (int)realTimeOutstandingPosition.getLongAmount() : 0;
                refFutureOutstandingPositionShort += realTimeOutstandingPosition != null ?
                        (int)realTimeOutstandingPosition.getShortAmount() : 0;
            }
        }
        if (orderAction.isBuy()) {
            Integer maxPos = guardsExt.maxLongPosPerFuture;
            if (maxPos == null) { //no max position defined
                return true;
            } else {
                int outStandingPosition = rtOutstandingPosition != null ? (int)rtOutstandingPosition.getLongAmount() : 0;
                int possiblePosition = position + outStandingPosition + refFutureOutstandingPositionLong;
                if (possiblePosition > maxPos) {
                    return false;
                }
            }

        } else {
            Integer maxPos = guardsExt.maxShortPosPerFuture;
            if (maxPos == null) { //no max position defined
                return true;
            } else {
                int outStandingPosition = rtOutstandingPosition != null ? (int)rtOutstandingPosition.getShortAmount() : 0;
                int possiblePosition = position - outStandingPosition - refFutureOutstandingPositionShort;
                if (possiblePosition < -maxPos) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The allowed range is inclusive and symmetric around zero. For example, a net position of 10
     * and net outstanding of -3 give 7, which passes a limit of 8 but not a limit of 6. Callers
     * check maxNetPosition for null first, since unboxing a null Integer would throw.
     */
    private boolean validateNetPosition(BaseAssetGuardsExt guardsExt, int netPosition, int totalNetOutstandingPosition) {
        int possibleNetPosition = netPosition + totalNetOutstandingPosition;
        return (possibleNetPosition <= guardsExt.maxNetPosition && possibleNetPosition >= -guardsExt.maxNetPosition);
    }


    /**
     * Quotes on anything other than a future pass unchecked. Both sides are added with
     * revertSupport set, and then each side's base-asset total is tested against futMaxOutstanding
     * and against the long and short position limits. The method returns true only when every test
     * passes; both reporting branches end at the final return false.
     */
    public boolean checkTwoSidedQuote(TwoSidedQuote twoSidedQuote) {
        if (!twoSidedQuote.getTradable().isFuture()) {
            return true;
        }
        Future future = (Future) twoSidedQuote.getTradable();
        BaseAssetGuardsExt guardsExt = future.getBaseAsset().getGuardsExt();
        int maxOutstandingPosition = guardsExt.futMaxOutstanding;
        if (maxOutstandingPosition == 0) {
            gwKeeper.reportGuardViolation(true, true, true, "The out standing position exceeded  maximum allowed :\n in baseAsset:" +
                    future.getBaseAsset() + " in future: " + future.getName() + " \n max allowed  is : " + maxOutstandingPosition);
            return false;
        } else {
            // The per-side amounts come from the inherited updateAmountContributionSideQuote,
            // given that side and the quote being replaced.
            int buyAmountContribution = updateAmountContributionSideQuote(twoSidedQuote.getBuySide(), twoSidedQuote.quoteToReplace);
            int sellAmountContribution = updateAmountContributionSideQuote(twoSidedQuote.getSellSide(), twoSidedQuote.quoteToReplace);
            int buyOutStandingPosition = updateOutStandingPosition(future, buyAmountContribution, ADD, BuySell.buy, true);
            int sellOutStandingPosition = updateOutStandingPosition(future, sellAmountContribution, ADD, BuySell.sell, true);
            if (buyOutStandingPosition <= maxOutstandingPosition && sellOutStandingPosition <= maxOutstandingPosition) {
                int buyMaxPos = guardsExt.futMaxLongPos;
                int sellMaxPos = guardsExt.futMaxShortPos;
                int position = future.getPosition().getTotalAmount();
                // For example, position 4 with a buy total of 3 and a long limit of 6 gives 7 and
                // fails; a sell total of 5 gives -1, which is within a short limit of 6.
                int possibleBuyPosition = position + buyOutStandingPosition;
                int possibleSellPosition = position - sellOutStandingPosition;

                if (possibleBuyPosition <= buyMaxPos && possibleSellPosition >= -sellMaxPos) {
                    return true;
                } else {
                    gwKeeper.reportGuardViolation(true, true, true, "The possible position exceeded  maximum allowed :\n" +
                            " in baseAsset: " + future.getBaseAsset() + " in future: " + future.getName() + " \n max pos allowed  is: buy=" + buyMaxPos + " sell=" + sellMaxPos +
                            " position: " + position + " outstanding: buy=" + buyOutStandingPosition + " sell=" +
                            sellOutStandingPosition + ", quote amount: buy" + twoSidedQuote.getBuyAmount() + " sell=" + twoSidedQuote.getSellAmount());
                    return false;
                }
            } else {
                gwKeeper.reportGuardViolation(true, true, true, "The out standing position exceeded  maximum allowed :\n in baseAsset:"
                        + future.getBaseAsset() + " in future: " + future.getName() + " \n max allowed  is : " + maxOutstandingPosition + " buy position  : " + buyOutStandingPosition + " sell position : " + sellOutStandingPosition);
            }
        }

        return false;
    }

    /**
     * Deals need no check here; they only reduce the counters through dealHappened.
     */
    public boolean checkDeal(Deal deal) {
        return true;   //this check is is not required here
    }

    /**
     * Restricts the guard to futures and multi-leg tradables, the two kinds that checkOrder
     * handles.
     */
    public boolean isQualified(TradableType tradableType) {
        return tradableType.isFuture() || tradableType.isMultiLeg();
    }

    /**
     * Resets only the counters of the base assets listed in the settings' outstanding positions.
     * Other base assets keep their counters, and both static maps are left unchanged.
     */
    public void clear() {
        this.clearOutstandingValues();
    }

    private void clearOutstandingValues() {
        Collection<OutStandingPosition> osps = this.futuresLowLevelSettings.getOutstandingPositions();
        // A null collection, or an entry with no base asset instance, clears nothing for that
        // entry.
        if (osps != null) {
            for (OutStandingPosition maxOSP : osps) {
                BaseAsset baseAsset = maxOSP.getBaseAssetInstance();
                if (baseAsset != null) {
                    for (RealTimeOutstandingPosition outstandingPosition: baseAsset.getGuardsExt().futRTOutstandingPositionMap.values()) {
                        outstandingPosition.clear();
                    }
                }
            }
        }
    }

    public void quoteApproved(TwoSidedQuote quote) {
    }

    public void quoteModified(TwoSidedQuote quote) {
    }

    /**
     * A rejected quote gives back the contribution saved on each side. Otherwise, when the quote
     * is not pending, each side's current amount is removed, falling back to amountBeforeDeletion
     * when the amount already reads 0.
     */
    public void quoteCancelled(TwoSidedQuote quote) {
        Tradable tradable = quote.getTradable();
        if (tradable != null && tradable.isFuture()) {
            Future future = (Future) tradable;
            if (quote.getStatus() == OrderStatus.Rejected) {
                updateOutStandingPosition(future, quote.getBuySide().origOSPAmountContribution, DEC, BuySell.buy, false);
                updateOutStandingPosition(future, quote.getSellSide().origOSPAmountContribution, DEC, BuySell.sell, false);
            } else if (!quote.isPending()) {
                int buyAmount = quote.getBuyAmount();
                if (buyAmount == 0) {
                    buyAmount = quote.getBuySide().amountBeforeDeletion;
                }

                updateOutStandingPosition(future, buyAmount, DEC, BuySell.buy, false);
                int sellAmount = quote.getSellAmount();
                if (sellAmount == 0) {
                    sellAmount = quote.getSellSide().amountBeforeDeletion;
                }
                updateOutStandingPosition(future, sellAmount, DEC, BuySell.sell, false);
            }
        }
    }


    public void quoteCancelledFailure(TwoSidedQuote quote) {
    }

    /**
     * Quote fills change the counters in the same way as order fills.
     */
    public void quoteDealHappened(Deal deal) {
        dealHappened(deal);
    }
}
