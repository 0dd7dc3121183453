/*
 * Checks that OrdersThrottleByTimeGuard admits the configured number of orders per window, and
 * that after a rejection the next window admits that same number again, not more.
 */
package com.dorrovan.mmm.utils.guards.throttle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrolio.capital.settings.AllTypesLowLevelSettings;
import com.dorrovan.mmm.utils.guards.GWKeeper;

import org.junit.Test;

public class OrdersThrottleByTimeGuardTest {

	/**
	 * Reports the gateway open and ignores violations, so only the throttle decides each check.
	 */
	private static final GWKeeper gwKeeper = new GWKeeper() {
		public boolean isGwOpen() { return true; }
		public void openGW() { }
		public void closeGW() { }
		public void reportGuardViolation(boolean exception, String cause) { }
		public void reportGuardViolation(boolean closeGW, boolean exception, boolean notifyUI, String cause) { }
		public boolean isGwValidForOpen() { return true; }
	};

	@Test
	public void rejectedOrderDoesNotRaiseTheLimitOfTheNextWindow() throws Exception {
		AllTypesLowLevelSettings settings = new AllTypesLowLevelSettings();
		settings.setShortTermThrottleMaxOrders(2);
		// 0.001 minutes is a 60 ms window.
		settings.setShortTermThrottleMinutes(0.001f);
		OrdersThrottleByTimeGuard guard = new OrdersThrottleByTimeGuard(gwKeeper, settings, true);

		assertTrue(guard.checkOrder(null));
		assertTrue(guard.checkOrder(null));
		// A third order inside the 60 ms window exceeds the maximum of 2.
		assertFalse(guard.checkOrder(null));

		// 200 ms spans more than three windows, so the next checks fall in a fresh one.
		Thread.sleep(200);

		assertTrue(guard.checkOrder(null));
		assertTrue(guard.checkOrder(null));
		assertFalse(guard.checkOrder(null));
	}
}
