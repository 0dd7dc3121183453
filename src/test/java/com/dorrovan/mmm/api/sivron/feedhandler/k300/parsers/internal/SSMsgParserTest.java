/*
 * Feeds one fixed-width snapshot body through SSMsgParser and checks the turnover and volume it
 * leaves on the stock registered under id "1234". An anonymous MarketsManager overrides
 * getStockMarket to return the test's own StockMarket, so the parser finds the stock there with no
 * other market setup.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.internal;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType.FeedHandlerTypeEnum;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;

public class SSMsgParserTest {

	@Test
	public void snapshotOfBusyStockKeepsItsTurnover() {
		Stock stock = new Stock(new StockTradableIdentifier("TA", "TA", TradableType.stock, Exchange.TA));
		final StockMarket stockMarket = new StockMarket(null);
		// The key matches the body's first eight characters, "1234" padded with four spaces.
		stockMarket.register("1234", stock);
		MarketsManager marketsManager = new MarketsManager(new ArrayList<TradableGroup>(), null, FeedHandlerTypeEnum.Sivron) {
			@Override
			public StockMarket getStockMarket() {
				return stockMarket;
			}
		};
		SSMsgParser parser = new SSMsgParser(marketsManager, new TradableChangeListeners(), new RawBidAskChangeListeners());

		// id, three bid/ask levels, phase and status, last deal, volume, break code, opening and
		// closing prices and volumes, a turnover of 3,000,000,000, daily high and low
		String body = "1234    "
				+ "0000100.50" + "0000000500" + "0000101.00" + "0000000400"
				+ "0000100.00" + "0000000300" + "0000101.50" + "0000000200"
				+ "0000099.50" + "0000000100" + "0000102.00" + "0000000100"
				+ "TA"
				+ "0000100.50" + "0000000010" + "0000500000"
				+ "00"
				+ "0000100.00" + "0000101.00" + "0000001000" + "0000000200"
				+ "3000000000"
				+ "0000102.00" + "0000099.00";
		// arraycopy copies exactly msgBA.length bytes, so the body must be at least that long or
		// an IndexOutOfBoundsException is thrown.
		System.arraycopy(body.getBytes(StandardCharsets.US_ASCII), 0, parser.msgBA, 0, parser.msgBA.length);
		parser.parseMsg();

		// 3,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so this only passes if the
		// turnover is read and kept as a long.
		assertEquals(3000000000L, stock.getVolumeValue());
		assertEquals(500000L, stock.getVolume());
	}
}
