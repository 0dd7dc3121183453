/*
 * Reports a market-wide trading phase change. It reads the phase code from byte 1 and passes it to
 * the listeners, together with the market and tradable type that the base class resolved from the
 * message. No tradable is modified here.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks;

import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.FV1MsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.ParserType;

public class VCMsgParser extends FV1MsgParser {

	private final transient TradingPhaseChangeListeners listeners;

	public VCMsgParser(int msgLength, TradableRegistryImpl[] marketMappings, TradableType[] tradableTypeMapping, TradingPhaseChangeListeners listeners) {
		super(msgLength, marketMappings, tradableTypeMapping, ParserType.MarketTradingPhase);
		this.listeners = listeners;
	}

	@Override
	protected void parseMsg(TradableRegistry market, TradableType tradableType) {
		// market trading phase code at index 1
		TradingPhase newTradingPhase = TradingPhase.translate(msgBA[1]);
		// Listeners get the market and tradable type rather than individual tradables, so any
		// per-tradable effect is left to them.
		listeners.tradingPhaseChanged(market, newTradingPhase, tradableType);
	}
}
