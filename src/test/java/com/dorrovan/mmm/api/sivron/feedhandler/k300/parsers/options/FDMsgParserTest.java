/*
 * Writes one market information message into FDMsgParser's buffer and checks the phase and status
 * it sets on the call option registered under "1234".
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.dalrolio.capital.model.entity.Call;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListeners;

public class FDMsgParserTest {

	@Test
	public void marketInformationSetsPhaseAndStatusOfTheOption() {
		StockOption option = new Call();
		TradableRegistryImpl<StockOption> options = new TradableRegistryImpl<StockOption>(null);
		// The body carries the contract code as the eight digits 00001234, which the test expects
		// to resolve to this key.
		options.register("1234", option);
		FDMsgParser parser = new FDMsgParser(45, new TradableRegistryImpl[] { options }, new TradingPhaseChangeListeners());

		// asset type 0, contract code, message sequence 7, phase T (continuous), status A (traded)
		String body = "\0" + "00001234" + "0007" + "T" + "A";
		// Only body.length() bytes are copied, so the rest of msgBA keeps whatever it already
		// held.
		System.arraycopy(body.getBytes(StandardCharsets.US_ASCII), 0, parser.msgBA, 0, body.length());
		parser.parseMsg();

		assertEquals(TradingPhase.Normal, option.getTradingPhase());
		assertEquals(TradingStatus.Traded, option.getTradingStatus());
	}
}
