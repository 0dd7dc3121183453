/*
 * A subclass whose tryToConnect always succeeds and releases a permit is sent through three
 * outages. Each reconnect must return true and be followed by a connect attempt within five
 * seconds, so an attempt budget used up in one outage does not carry over to the next.
 */
package com.dorrovan.mmm.utils;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class AbstractReconnectionManagerTest {

    @Test(timeout = 10000)
    public void eachOutageGetsTheAttemptsAgainAfterASuccessfulReconnect() throws Exception {
        final Semaphore connects = new Semaphore(0);
        AbstractReconnectionManager manager = new AbstractReconnectionManager("test", 3, 10) {
            @Override
            protected boolean tryToConnect() {
                connects.release();
                return true;
            }
        };
        for (int outage = 1; outage <= 3; outage++) {
            assertTrue("outage " + outage, manager.reconnect());
            assertTrue(connects.tryAcquire(5, TimeUnit.SECONDS));
            // let onTimer finish after tryToConnect returned
            Thread.sleep(100);
        }
    }
}
