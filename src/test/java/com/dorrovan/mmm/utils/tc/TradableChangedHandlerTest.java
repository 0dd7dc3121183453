/*
 * Checks that TradableChangedHandler still delivers an ask change that was added after the
 * accumulator was drained, using a stock whose getter drains the accumulator on every call and a
 * listener that puts each change into a bounded queue.
 */
package com.dorrovan.mmm.utils.tc;

import com.dalrolio.capital.model.entity.Stock;
import com.dorrovan.mmm.api.BidAskChange;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TradableChangedHandlerTest {

    @Test
    public void aChangeAddedAfterTheWorkerDrainedTheAccumulatorIsDelivered() throws Exception {
        final BlockingQueue<BidAskChange> delivered = new ArrayBlockingQueue<BidAskChange>(10);
        TradableChangedHandler<Stock> handler = new TradableChangedHandler<Stock>(1, "test",
                (tradable, bidAskChange, timestamp) -> delivered.add(bidAskChange));
        Stock stock = new Stock() {
            @Override
            public TCBidAskAndTime getTCBidAskAndTime(int moduleId) {
                TCBidAskAndTime tc = super.getTCBidAskAndTime(moduleId);
                // the worker drains the accumulator for an earlier change now
                tc.getAndResetBidAskChange(System.nanoTime());
                return tc;
            }
        };

        handler.tradableChanged(stock, BidAskChange.ask, null);

        // poll waits up to 5 seconds and returns null if nothing arrived, which then fails the
        // comparison with ask.
        assertEquals(BidAskChange.ask, delivered.poll(5, TimeUnit.SECONDS));
    }
}
