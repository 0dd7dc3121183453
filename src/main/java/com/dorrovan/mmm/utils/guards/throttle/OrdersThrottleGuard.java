/*
 * Caps new orders and two-sided quotes per rolling one-second window of market time, and uses a
 * separate cap outside the normal trading phase when one is configured. Replacements pass without
 * being counted. Each counted check drops timestamps older than one second, appends the new one
 * and only then compares the count with the cap for the item's tradable, so a rejected item still
 * takes up a slot. clear empties the shared list and count under the lock.
 */
package com.dorrovan.mmm.utils.guards.throttle;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.settings.AllTypesLowLevelSettings;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.guards.GWKeeper;
import com.dorrovan.mmm.utils.guards.Guard;

import java.util.concurrent.locks.ReentrantLock;

public class OrdersThrottleGuard extends Guard{
    /**
     * maximum amount of orders per second
     */
    private final int maxOrdersPerSecNormal;
    /**
     * Limit used outside the normal phase; a value of zero or less disables it, and the normal
     * limit applies instead.
     */
    private final int maxOrdersPerSecAuction;

    private RTOrdersThrottleData rtOrdersThrottleData;

    private final ReentrantLock lock = new ReentrantLock();

    public OrdersThrottleGuard(GWKeeper gwKeeper, AllTypesLowLevelSettings settings) {
        super(gwKeeper);
        maxOrdersPerSecNormal = settings.getMaxOrdersPerSecNormal();
        maxOrdersPerSecAuction = settings.getMaxOrdersPerSecAuction();
        rtOrdersThrottleData = new RTOrdersThrottleData();
    }

    @Override
    public boolean isQualified(TradableType tradableType) {
        return true;
    }

    @Override
    public boolean checkDeal(Deal deal) {
        return true;
    }

    @Override
    public boolean checkOrder(Order order) {
        // An order with orderToReplace set skips counting entirely, so replacements never take up
        // throttle slots.
        if(order.orderToReplace != null)
            return true;
        return updateThrottle(order.getTradable());
    }

    @Override
    public boolean checkTwoSidedQuote(TwoSidedQuote twoSidedQuote) {
        if(twoSidedQuote.quoteToReplace != null)
            return true;
        return updateThrottle(twoSidedQuote.getTradable());
    }

    private boolean updateThrottle(Tradable tradable){
        long currTime = MarketTimeManager.instance.getMarketTime();
        // One-second window: an entry 1000 ms old survives, and one 1001 ms old is removed.
        long marker = currTime - 1000;
        int ordersExpired=0;
        try{
            lock.lock();
            CNode<OrderThrottleEntry> node = rtOrdersThrottleData.throttleEntries.next();
            while(node.isNotHeader()){
                if(node.value.timestamp < marker){
                    ordersExpired++;
                    node.remove();
                }
                node = node.next();
            }
            rtOrdersThrottleData.throttleEntries.addLast(new OrderThrottleEntry(currTime));
            // Applies the net change to the count in one step; with 3 expired entries, the count
            // drops by 2.
            rtOrdersThrottleData.ordersPerSec+=1-ordersExpired;
        }finally {
            lock.unlock();
        }
        int maxOrdersPerSecToUse = getMaxOrdersPerSec(tradable);
        // The comparison uses > after adding. With a cap of 5, the sixth item within a second
        // makes the count 6 and is rejected, yet its entry stays and counts against later items.
        if(rtOrdersThrottleData.ordersPerSec > maxOrdersPerSecToUse){
            gwKeeper.reportGuardViolation(
                    true,
                    "Orders throttle exceeds maximum allowed :\n max allowed is: "
                    + maxOrdersPerSecToUse);
            return false;
        }
        return true;
    }

    private int getMaxOrdersPerSec(Tradable tradable){
        // A null trading phase also selects the auction limit, because Normal.equals(null) is
        // false.
        if(maxOrdersPerSecAuction > 0 && ! TradingPhase.Normal.equals(tradable.getTradingPhase())){
            return maxOrdersPerSecAuction;
        }else{
            return maxOrdersPerSecNormal;
        }
    }

    /**
     * Guarded by the lock, so a reset does not interleave with a concurrent update.
     */
    public void clear(){
        lock.lock();
        try{
            rtOrdersThrottleData.ordersPerSec=0;
            rtOrdersThrottleData.throttleEntries.clear();
        }finally {
            lock.unlock();
        }
    }

}
