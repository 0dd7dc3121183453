/*
 * Test subclass that uses the backup file, feeds generated trades into the shared services every
 * second, and every ten seconds compares each test user's position fetched over RPC with the one
 * computed in-process, logging whether they match.
 */
package com.dorrovan.mmm.api.gen.trades.testserver;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.gen.trades.client.InDayTradesServerServicesClient;
import com.dorrovan.mmm.api.gen.trades.model.InDayPosition;
import com.dorrovan.mmm.api.gen.trades.model.InDayTrade;
import com.dorrovan.mmm.api.gen.trades.server.InDayTradesServer;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TestInDayTradesServer extends InDayTradesServer {

	public TestInDayTradesServer() {
		// true turns on backup loading and the five-minute save.
		super(TestInDayTradesServerProperties.instance, true);
	}
	
	@Override
	protected void initServerInner() {
		//generate test trades every second
		final AtomicInteger counter = new AtomicInteger();
		final String[] tradables = new String[]{"A", "B", "C", "D"};
		final String[] users = new String[] {"U1", "U2", "U3", "U4", "U5"};
		GlobalTimer.getInstance().scheduleTask(
			new ScheduledTask() {
				@Override
				public void onTimer() {
					int id = counter.incrementAndGet();
					// Example: id 7 gives tradable D (7 % 4 = 3), user U3 (7 % 5 = 2), amount 7,
					// price 7 and sell since 7 is odd.
					services.addTrade(
							new InDayTrade(String.valueOf(id), tradables[id % 4], users[id % 5], id % 1000, id % 100, id % 2 == 0 ? BuySell.buy : BuySell.sell));
				}
			}, 1000, 1000);
		
		//compare positions from server and position from direct call, every 10 seconds
		final InDayTradesServerServicesClient client = new InDayTradesServerServicesClient(TestInDayTradesServerProperties.instance);
		GlobalTimer.getInstance().scheduleTask(
			new ScheduledTask() {
				@Override
				public void onTimer() {
					for (String user: users) {
						List<InDayPosition> inDayPositionFromServer = client.getInDayPosition(user);
						List<InDayPosition> inDayPositionDirect = services.getInDayPosition(user);
						
						if (inDayPositionFromServer == null) {
							if (inDayPositionDirect != null) {
								log.error("Can't read position from server");
							} else {
								// Both null means the user has no trades yet.
								log.error("Both null");
							}
						} else if (!inDayPositionFromServer.equals(inDayPositionDirect)) {
							log.error("Position not the same");
						} else {
							log.info("Position the same for user " + user + "!!!");
						}
					}
				}
			}, 10000, 10000);
	}

	@Override
	protected void shutdownServerInner() {
		log.info("shutdownServerInner");
	}
	
}
