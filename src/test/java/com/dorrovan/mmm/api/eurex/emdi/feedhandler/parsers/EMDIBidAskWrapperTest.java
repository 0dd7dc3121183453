/*
 * Feeds one New order at level 3 into a bid book that holds a single quote at level 1. It checks
 * that the book grows to three entries and that the entry reached by prev holds the order's price
 * of 98.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.parsers;

import static org.junit.Assert.assertEquals;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.enums.EMDIUpdateAction;

import org.junit.Test;

public class EMDIBidAskWrapperTest {

	@Test
	public void newTwoLayersBelowBookLandsAtItsLayer() {
		CHeader<NativeQuote> book = new CHeader<NativeQuote>();
		book.addLast(new NativeQuote(5, 100f, 1));
		new EMDIBidAskWrapper.EMDIBidWrapper().assimilateOrder(new Stock(new StockTradableIdentifier("TA", "TA", TradableType.stock, Exchange.TA)), EMDIUpdateAction.New, 3, 7, 98f, 1, book, true, 10);
		// One existing quote plus one order gives three entries, so one more entry besides the
		// order is added to reach level 3.
		assertEquals(3, book.size());
		assertEquals(98f, book.prev().value.price, 0f);
	}
}
