/*
 * Applies per-stock trading phase, trading status and break code updates from a message, then
 * notifies the listeners with the stock. Ids that are not registered are ignored.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.FVMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.ParserType;

import javolution.text.TypeFormat;

public class VDMsgParser extends FVMsgParser {

	private final transient TradingPhaseChangeListeners listeners;

	public VDMsgParser(int msgLength, TradableRegistryImpl[] marketMappings, TradingPhaseChangeListeners listeners) {
		super(msgLength, marketMappings, ParserType.TradableTradingPhase);
		this.listeners = listeners;
	}

	@Override
	protected void parseMsg(TradableRegistry market) {
		String idStr = extractId(msgBA, 1, 8);
		Stock stock = (Stock) market.getById(idStr);
		if (stock != null) {
			TradingStatus tradingStatus = TradingStatus.translate(msgBA[10]);
			String breakCodeStr = new String(msgBA, 11, 2).trim(); // 11 to 12 - break code
			// A blank break code is read as 0, which the check below treats as no break.
			int newBreakCode = breakCodeStr.length() == 0 ? 0 : TypeFormat.parseInt(breakCodeStr);
			int oldBreakCode = stock.getBreakCode();
			TradingPhase newTradingPhase = TradingPhase.translate(msgBA[9]);
			TradingPhase oldTradingPhase = stock.getTradingPhase();
			// The bid and ask are reset when the stock moves from PreTrade to Normal, or when it
			// is in Normal and a break ends (for example, old code 3 and new code 0). The old
			// phase and break code must be read before the setters below overwrite them.
			if ((oldTradingPhase == TradingPhase.PreTrade && newTradingPhase == TradingPhase.Normal)
					|| (newTradingPhase == TradingPhase.Normal && oldBreakCode != 0 && newBreakCode == 0)) {
				stock.initBidAsk();
			}
			stock.setBreakCode(newBreakCode);
			stock.setTradingPhase(newTradingPhase);
			stock.setTradingStatus(tradingStatus);
			// Listeners are notified on every message for a known stock, even when nothing
			// changed.
			listeners.tradingPhaseChanged(stock);
		}
	}
}
