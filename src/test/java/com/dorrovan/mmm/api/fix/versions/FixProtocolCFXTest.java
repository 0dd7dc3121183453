/*
 * Checks that the FIX new-order message from FixProtocolCFX carries the order's account in tag 1,
 * the standard FIX Account field. It builds an EUR/USD limit buy for account ACC7 and reads that
 * tag back as a string.
 */
package com.dorrovan.mmm.api.fix.versions;

import static org.junit.Assert.assertEquals;

import com.dalrolio.capital.model.entity.FxPair;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dorrovan.mmm.api.AccountNumberWrapper;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;

import org.junit.Test;

public class FixProtocolCFXTest {

	@Test
	public void newOrderCarriesTheOrdersAccount() throws Exception {
		FxPair pair = new FxPair("EURUSD", Currency.EUR, Currency.USD, Exchange.ELSE);
		Order order = new Order("1", pair, 0L, 100000, 1.1f, OrderStatus.Sent, BuySell.buy,
				new AccountNumberWrapper("ACC7"), ExecutionType.LMT, "U1", OrderType.LMT);

		assertEquals("ACC7", new FixProtocolCFX().newOrder(order).getString(1));
	}
}
