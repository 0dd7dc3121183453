/*
 * Checks that a trade summary whose volume is given in thousands yields the full volume as a long.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.dalrolio.capital.model.entity.Call;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;

public class FHMsgParserTest {

	@Test
	public void tradeSummaryInThousandsKeepsLargeVolume() {
		StockOption option = new Call();
		TradableRegistryImpl<StockOption> options = new TradableRegistryImpl<StockOption>(null);
		options.register("1234", option);
		FHMsgParser parser = new FHMsgParser(82, new TickerChangeListeners(), new TradableRegistryImpl[] { options });

		// asset type 0, contract code, price, turnover and sequence, last volume, volume 3,000,000
		// in thousands, 9 unused, trade number, 2 unused, thousands flag set
		String body = "\0" + "00001234" + "0000150" + "0000000000000" + "000000010" + "003000000" + "         "
				+ "000042" + "  " + "1";
		// The body is copied into the parser's own message buffer from offset 0, where parseMsg
		// reads it.
		System.arraycopy(body.getBytes(StandardCharsets.US_ASCII), 0, parser.msgBA, 0, body.length());
		parser.parseMsg();

		// 3,000,000 thousands is 3,000,000,000, above the largest int of 2,147,483,647, so it only
		// comes out right if it is kept as a long.
		assertEquals(3000000000L, option.getVolume());
	}
}
