/*
 * Updates the ask side of a known tradable's book in the same way as the bid parser. Price and
 * amount layers are parsed from offset 68, the raw ask layers are dispatched, and every book level
 * up to the market depth is written. A single change event is emitted when the written levels
 * differ from before.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.TradableChangeMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.util.SivronRawBidAskChangeDispatcher;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.ArrayList;
import java.util.List;

public class VFMsgParser extends TradableChangeMsgParser {

	/**
	 * Fixed when the class loads from the global five-layer setting for stocks.
	 */
	public static final boolean use5Layers = GlobalProperties.getInstance().sivronUseFiveLayersStocks();
	private final transient TradableChangeListeners listeners;
	private final transient RawBidAskChangeListeners rawListeners;

	public VFMsgParser(int msgLength, TradableRegistryImpl[] marketMappings, TradableChangeListeners listeners, RawBidAskChangeListeners rawListeners) {
		super(msgLength, marketMappings);
		this.listeners = listeners;
		this.rawListeners = rawListeners;
	}

	@Override
	protected void parseMsg(TradableRegistry market) {
		String idStr = extractId(msgBA, 1, 8); // 1 to 8
		Tradable tradable = market.getById(idStr);
		if (tradable != null) {
			List<Float> prices = new ArrayList<>(5);
			List<Integer> amounts = new ArrayList<>(5);
			// Index 0 of both lists is read without a check, so at least one parsed layer is
			// required.
			parseMessage(prices, amounts, 68, use5Layers);
			BarakTimestamp now = BarakTimestamp.now();
			SivronRawBidAskChangeDispatcher.dispatchAsk(rawListeners, tradable, now, amounts, prices);
			boolean askChanged, askAmChanged;
			askChanged = tradable.setAsk(0, prices.get(0));
			askAmChanged = tradable.setAskAmount(0, amounts.get(0));
			// Missing deeper layers are written as zero price and zero amount. With
			// ignoreOptionsDepth set, the results of the deeper setters are discarded, so only a
			// top-of-book change produces an event.
			for (int i = 1; i < tradable.getMarketDepth(); ++i) {
				if (!ignoreOptionsDepth) {
					askChanged |= tradable.setAsk(i, i < prices.size() ? prices.get(i) : 0f);
					askAmChanged |= tradable.setAskAmount(i, i < amounts.size() ? amounts.get(i) : 0);
				} else {
					tradable.setAsk(i, i < prices.size() ? prices.get(i) : 0f);
					tradable.setAskAmount(i, i < amounts.size() ? amounts.get(i) : 0);
				}
			}
			if (askChanged || askAmChanged) {
				// askAmount is reported only when no ask price changed.
				listeners.tradableChanged(tradable, askChanged ? BidAskChange.ask : BidAskChange.askAmount, now);
			}
		}
	}
}
