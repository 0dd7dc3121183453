/*
 * Checks that a bid change passed to PublicEventsModuleHandler still reaches the module when the
 * stock's aggregate is taken and reset at the moment the change is recorded. The module is a
 * dynamic proxy that records the second argument of every tradableChanged call and counts down a
 * latch on stockBasePricesChanged. The test sends that call after the change and waits for it
 * before checking what was delivered.
 */
package com.dorrovan.mmm.utils.events;

import com.dalrolio.capital.model.entity.Stock;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.modules.Module;
import com.dorrovan.mmm.utils.tc.TCBidAskAndTime;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PublicEventsModuleHandlerTest {

    @Test
    public void aChangeAddedAfterAnEarlierTaskResetTheAggregateIsDelivered() throws Exception {
        final List<Object> delivered = new CopyOnWriteArrayList<Object>();
        final CountDownLatch done = new CountDownLatch(1);
        Module module = (Module) Proxy.newProxyInstance(Module.class.getClassLoader(), new Class<?>[] {Module.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("tradableChanged")) {
                        // args[1] is the BidAskChange handed to the module, which the assertions
                        // compare with bid.
                        delivered.add(args[1]);
                    } else if (method.getName().equals("stockBasePricesChanged")) {
                        done.countDown();
                    }
                    // Methods with a primitive result return that type's default, read from a new
                    // one-element array; all others return null.
                    return method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                            ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null;
                });
        Stock stock = new Stock() {
            @Override
            public TCBidAskAndTime getTCBidAskAndTime(int moduleId) {
                // Each lookup of the aggregate first takes and resets it, so the reset happens on
                // every call the handler makes.
                TCBidAskAndTime tc = super.getTCBidAskAndTime(moduleId);
                // an earlier queued task of this module takes and resets the aggregate now
                tc.getAndResetBidAskChange(System.nanoTime());
                return tc;
            }
        };
        PublicEventsModuleHandler<Stock> handler = new PublicEventsModuleHandler<Stock>(module, false);

        handler.tradableChanged(stock, BidAskChange.bid, null, "feed");
        handler.stockBasePricesChanged("feed");

        // Waits up to 10 seconds for the later call; exactly one delivery, and that of bid, means
        // the change was neither lost nor repeated.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(1, delivered.size());
        assertEquals(BidAskChange.bid, delivered.get(0));
    }
}
