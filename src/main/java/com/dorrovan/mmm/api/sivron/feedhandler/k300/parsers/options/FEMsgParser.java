package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options;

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

/**
 * <pre>
 * Update Bid Message
 * 
 * Protocol: G2DF5
 * #   Field                    Type Offset Length Remarks
 * 1   Contract Code *          String 1-8     8
 * 2   Message Sequence Nmb *   String 9-12    4     
 * 3   Message Level * Binary 13 1 “0” – “4”
 * 4   Bid Price * Binary 14-17 4 1 - 2147483646 or 0 (in to 2 or 4 digit based on stock)
 * 5   Bid Volume * Binary 18-21 4 1 - 2147483647 or 0 
 * 6   Bid Order (Level 2) Binary 22-25 4 1 - 2147483647 or 0
 * 7   Bid Price * Binary 26-29 4 1 - 2147483646 or 0 (in to 2 or 4 digit based on stock)
 * 8   Bid Volume * Binary 30-33 4 1 - 2147483647 or 0 
 * 9   Bid Order (Level 2) Binary 34-37 4 1 - 2147483647 or 0
 * 10  Bid Price * Binary 38-41 4 1 - 2147483646 or 0 (in to 2 or 4 digit based on stock)
 * 11  Bid Volume * Binary 42-45 4 1 - 2147483647 or 0 
 * 12  Bid Order (Level 2) Binary 46-49 4 1 - 2147483647 or 0
 * 13  Bid Price * Binary 50-53 4 1 - 2147483646 or 0 (in to 2 or 4 digit based on stock)
 * 14  Bid Volume * Binary 54-57 4 1 - 2147483647 or 0 
 * 15  Bid Order (Level 2) Binary 58-61 4 1 - 2147483647 or 0
 * 16  Bid Price * Binary 62-65 4 1 - 2147483646 or 0 (in to 2 or 4 digit based on stock)
 * 17  Bid Volume * Binary 66-69 4 1 - 2147483647 or 0 
 * 18  Bid Order (Level 2) Binary 70-73 4 1 - 2147483647 or 0
 * </pre>
 */
public class FEMsgParser extends TradableChangeMsgParser {

	public static final boolean use5Layers = GlobalProperties.getInstance().sivronUseFiveLayersOptions();
	private final transient TradableChangeListeners listeners;
	private final transient RawBidAskChangeListeners rawListeners;

	public FEMsgParser(final int msgLength,
			final TradableRegistryImpl[] marketTypeMappings,
			final TradableChangeListeners listeners,
			final RawBidAskChangeListeners rawListeners) {
		super(msgLength, marketTypeMappings);
		this.listeners = listeners;
		this.rawListeners = rawListeners;
	}

	private final static boolean ignoreOptionsDepth = GlobalProperties.getInstance().ignoreOptionsDepth();

	@Override
    public void parseMsg(final TradableRegistry market) {
		final String idStr = extractId(msgBA, 1, 8);
		final Tradable option = market.getById(idStr);

		// Updates apply only to known options or futures; other ids are dropped.
		if ((option != null) && (option.isOption() || option.isFuture())) {
			final List<Float> prices;
			final List<Integer> amounts;
			prices = new ArrayList<Float>(5);
			amounts = new ArrayList<Integer>(5);
			// Levels are read starting at offset 58; the layer count follows the five-layers
			// setting.
			parseMessage(prices, amounts, 58, use5Layers);
			final BarakTimestamp now = BarakTimestamp.now();
			// Raw listeners receive every parsed update, even when nothing changed below.
			SivronRawBidAskChangeDispatcher.dispatchBid(rawListeners, option, now, amounts, prices);
			boolean bidChanged = option.setBid(0, prices.get(0));
			boolean bidAmChanged = option.setBidAmount(0, amounts.get(0));
			// Levels beyond the parsed ones are reset to 0 up to the tradable's depth.
			for (int i = 1; i < option.getMarketDepth(); i++) {
				// With this setting, deeper levels are still stored but never trigger a change
				// notification.
				if (ignoreOptionsDepth) {
					option.setBid(i, i < prices.size() ? prices.get(i) : 0);
					option.setBidAmount(i, i < amounts.size() ? amounts.get(i) : 0);
				} else {
					bidChanged |= option.setBid(i, i < prices.size() ? prices.get(i) : 0);
					bidAmChanged |= option.setBidAmount(i, i < amounts.size() ? amounts.get(i) : 0);
				}
			}
			// A single event is raised; a price change takes precedence over an amount-only
			// change.
			if (bidChanged || bidAmChanged) {
				listeners.tradableChanged(option,
						bidChanged ? BidAskChange.bid : BidAskChange.bidAmount, now);
			}
		}
	}
}
