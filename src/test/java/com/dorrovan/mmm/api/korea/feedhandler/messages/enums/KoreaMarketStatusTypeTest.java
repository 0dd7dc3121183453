/*
 * Checks that the status code "99" maps to the closed trading phase.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

import static org.junit.Assert.assertEquals;

import com.dalrolio.capital.model.enums.TradingPhase;

import org.junit.Test;

public class KoreaMarketStatusTypeTest {

	@Test
	public void marketClosedCodeGivesClosedPhase() {
		assertEquals(TradingPhase.Closed, KoreaMarketStatusType.getMarketStatusType("99").getTradingPhase());
	}
}
