/*
 * Maps a protocol string to that venue's player processors; MEFF and MEFF35 share one
 * implementation. Each comparison calls equals on the literal, so a null argument falls through to
 * the null result instead of throwing.
 */
package com.dorrovan.mmm.api.fix.feedhandler.player;

import com.dorrovan.mmm.api.bme.player.BMEPlayerFixDataProcessor;
import com.dorrovan.mmm.api.bme.player.BMEPlayerMarketDataProcessor;
import com.dorrovan.mmm.api.external.feed.client.player.ClientPlayerFixDataProcessor;
import com.dorrovan.mmm.api.meff.player.MEFFPlayerFixDataProcessor;
import com.dorrovan.mmm.api.meff.player.MEFFPlayerMarketDataProcessor;
import com.dorrovan.mmm.api.nlx.player.NLXPlayerFixDataProcessor;
import com.dorrovan.mmm.api.nlx.player.NLXPlayerMarketDataProcessor;
import com.dorrovan.mmm.api.tt.player.TTPlayerFixDataProcessor;
import com.dorrovan.mmm.api.tt.player.TTPlayerMarketDataProcessor;

public class FixProcessorFactory {

	/**
	 * Covers TT, NLX, MEFF, MEFF35, BME and Client; any other string gives null.
	 */
	public FixPlayerFixDataProcessor createFixData(String feedHandlerType) {
		if("TT".equals(feedHandlerType)) {
			return new TTPlayerFixDataProcessor();
		}
		else if("NLX".equals(feedHandlerType)) {
			return new NLXPlayerFixDataProcessor();
		}
		else if("MEFF".equals(feedHandlerType) || "MEFF35".equals(feedHandlerType)) {
			return new MEFFPlayerFixDataProcessor();
		}
		else if("BME".equals(feedHandlerType)) {
			return new BMEPlayerFixDataProcessor();
		}
		else if("Client".equals(feedHandlerType)) {
			return new ClientPlayerFixDataProcessor();
		}
		else {
			return null;
		}
	}

	/**
	 * Client has no branch here, so it gets a null market-data processor, which FixPlayerResource
	 * allows for.
	 */
	public FixPlayerMarketDataProcessor createMarketData(String feedHandlerType) {
		if("TT".equals(feedHandlerType)) {
			return new TTPlayerMarketDataProcessor();
		}
		else if("NLX".equals(feedHandlerType)) {
			return new NLXPlayerMarketDataProcessor();
		}
		else if("MEFF".equals(feedHandlerType) || "MEFF35".equals(feedHandlerType)) {
			return new MEFFPlayerMarketDataProcessor();
		}
		else if("BME".equals(feedHandlerType)) {
			return new BMEPlayerMarketDataProcessor();
		}
		else {
			return null;
		}
	}

}
