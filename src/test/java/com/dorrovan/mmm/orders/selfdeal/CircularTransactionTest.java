/*
 * Posts one buy order for application "appA" through one CircularTransaction and reads it back
 * through a second, freshly built one, so the test expects orders to be kept in state that both
 * instances share.
 */
package com.dorrovan.mmm.orders.selfdeal;

import static org.junit.Assert.assertEquals;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.AccountNumberWrapper;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CircularTransactionTest {

	@Test
	public void ordersUpdatedByOneApplicationAreSeenByAnother() throws Exception {
		CircularTransaction first = new CircularTransaction();
		first.registerTradable("TA35C1500");
		first.setKeepAlive("appA");
		Order order = new Order("17", "TA35C1500", System.currentTimeMillis(), 5, 12.5f, OrderStatus.Approved, BuySell.buy,
				new AccountNumberWrapper("1001"), ExecutionType.LMT, "U17", OrderType.LMT, 0);
		first.updateOrders("appA", "TA35C1500", Collections.singletonList(order));

		CircularTransaction second = new CircularTransaction();
		Map<String, List<OrderImage>> buyOrders = second.getOrdersFromAllApplications("TA35C1500", BuySell.buy);

		assertEquals(1, buyOrders.get("appA").size());
		// The sell side for appA must come back as an empty list, not null, or size() would throw.
		assertEquals(0, second.getOrdersFromAllApplications("TA35C1500", BuySell.sell).get("appA").size());
	}
}
