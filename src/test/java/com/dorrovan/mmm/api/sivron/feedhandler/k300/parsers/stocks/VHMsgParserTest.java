/*
 * Checks that a deal message with its volume and volume value both flagged as thousands yields
 * both full amounts.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;

public class VHMsgParserTest {

	@Test
	public void dealInThousandsKeepsLargeVolumeAndVolumeValue() {
		Stock stock = new Stock(new StockTradableIdentifier("TA", "TA", TradableType.stock, Exchange.TA));
		TradableRegistryImpl<Stock> stocks = new TradableRegistryImpl<Stock>(null);
		stocks.register("1234", stock);
		VHMsgParser parser = new VHMsgParser(76, new TradableRegistryImpl[] { stocks }, new TickerChangeListeners());

		// asset type 0, stock id, price, 21 unused, amount, volume 3,000,000 and volume value
		// 5,000,000 (both in thousands), trade number, 2 unused, both thousands flags set
		String body = "\0" + "00001234" + "0010050" + "                     " + "000000010" + "003000000" + "005000000"
				+ "000042" + "  " + "11";
		// The body is copied into the parser's own message buffer from offset 0, where parseMsg
		// reads it.
		System.arraycopy(body.getBytes(StandardCharsets.US_ASCII), 0, parser.msgBA, 0, body.length());
		parser.parseMsg();

		// 3,000,000 × 1000 = 3,000,000,000 and 5,000,000 × 1000 = 5,000,000,000. Both are past the
		// largest int, so both must be kept as longs.
		assertEquals(3000000000L, stock.getVolume());
		assertEquals(5000000000L, stock.getVolumeValue());
	}
}
