/*
 * Checks that EventType's layer-0 change filter ignores a change deeper in the book. After
 * EventType.update records a stock with two bid layers, raising only layer 1's amount from 10 to
 * 20 must leave TradableChanged0.filter false.
 */
package com.dorrovan.mmm.api.dictionary;

import static org.junit.Assert.assertFalse;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;

import org.junit.Test;

public class EventTypeTest {

	@Test
	public void layerZeroFilterIgnoresChangeInLayerOne() {
		Stock stock = new Stock(new StockTradableIdentifier("TA", "TA", TradableType.stock, Exchange.TA));
		stock.setBid(0, 100f);
		stock.setBidAmount(0, 10);
		stock.setBid(1, 99f);
		stock.setBidAmount(1, 10);
		EventType.update(stock);

		stock.setBidAmount(1, 20);

		assertFalse(EventType.TradableChanged0.filter(stock));
	}
}
