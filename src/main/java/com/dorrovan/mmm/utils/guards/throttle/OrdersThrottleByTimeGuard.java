/*
 * Limits how many orders and two-sided quotes may pass within a rolling window of a configured
 * number of minutes, with short-term or long-term limits chosen at construction. Orders and quotes
 * share one list of market-time timestamps; each check first drops entries older than the window,
 * then either appends a new entry or rejects. Deals and every tradable type pass unconditionally.
 * clear empties the list and its count under the same lock the checks use.
 */
package com.dorrovan.mmm.utils.guards.throttle;

import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.settings.AllTypesLowLevelSettings;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.guards.GWKeeper;
import com.dorrovan.mmm.utils.guards.Guard;

import java.util.concurrent.locks.ReentrantLock;

public class OrdersThrottleByTimeGuard extends Guard{
    private final int throttleMaxOrders;
    /**
     * Window length in minutes; it may be fractional because it is converted to milliseconds with
     * a float multiply.
     */
    private final float throttleTime;
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Only used to label the violation message as short term or long term.
     */
    private boolean isShortTerm;
    private RTOrdersThrottleData rtOrdersThrottleData;

    public OrdersThrottleByTimeGuard(
            GWKeeper gwKeeper,
            AllTypesLowLevelSettings settings,
            boolean isShortTerm) {
        super(gwKeeper);
        if(isShortTerm){
            this.throttleMaxOrders = settings.getShortTermThrottleMaxOrders();
            this.throttleTime = settings.getShortTermThrottleMinutes();
        }else{
            this.throttleMaxOrders = settings.getLongTermThrottleMaxOrders();
            this.throttleTime = settings.getLongTermThrottleMinutes();
        }
        rtOrdersThrottleData = new RTOrdersThrottleData();
        this.isShortTerm=isShortTerm;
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
        return updateThrottle();
    }

    @Override
    public boolean checkTwoSidedQuote(TwoSidedQuote twoSidedQuote) {
        return updateThrottle();
    }

    private boolean updateThrottle(){
        long currTime = MarketTimeManager.instance.getMarketTime();
        // Entries stamped before this marker fall outside the window. With throttleTime 0.5 the
        // marker is 30000 ms before now, and an entry exactly 30000 ms old is kept because the
        // test is strictly less than.
        long marker = currTime - (long)(throttleTime*60*1000);
        int ordersExpired=0;
        boolean exceeded=false;
        try{
            lock.lock();
            CNode<OrderThrottleEntry> node = rtOrdersThrottleData.throttleEntries.next();
            // Walks every stored entry, not only the oldest, so expired entries are dropped
            // wherever they sit.
            while(node.isNotHeader()){
                if(node.value.timestamp < marker){
                    ordersExpired++;
                    node.remove();
                }
                node = node.next();
            }
            // Keeps ordersPerSec equal to the list size: minus the expired ones, plus the new
            // entry when it is accepted.
            rtOrdersThrottleData.ordersPerSec-=ordersExpired;
            // This check runs under the lock; a rejected order adds no entry and no count.
            if(rtOrdersThrottleData.ordersPerSec >= throttleMaxOrders){
                // With throttleMaxOrders 3 and three entries still inside the window, a fourth
                // call lands here and is refused; once one of the three ages past the marker, the
                // next call is accepted.
                exceeded=true;
            }else{
                rtOrdersThrottleData.throttleEntries.addLast(new OrderThrottleEntry(currTime));
                rtOrdersThrottleData.ordersPerSec++;
            }
        }finally {
            lock.unlock();
        }

        // The violation is reported after unlocking, so the report call does not run while the
        // lock is held.
        if(exceeded){
            gwKeeper.reportGuardViolation(
                    true,(isShortTerm ? "Short Term " : "Long Term " ) +
                            "Orders throttle exceeds maximum allowed :\n max allowed is: "+
                            throttleMaxOrders +" orders in "+throttleTime+" minutes");
            return false;
        }
        return true;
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

    /**
     * Returns the number of entries accepted within the window as of the last check or clear;
     * despite the field name, it counts per configured window, not per second.
     */
    public int getThrottleOrdersPerTime(){
        return rtOrdersThrottleData.ordersPerSec;
    }

}
