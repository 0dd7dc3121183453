/*
 * Handles auction price messages for a known stock. It reads the price, volume and price type,
 * stores them as the stock's opening or closing values, and emits a TenderTicker stamped with the
 * market time. Unknown ids are ignored.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.gen.fh.listeners.TenderTickerChangeListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.FVMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.ParserType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.TenderPriceType;
import com.dorrovan.mmm.model.TenderTicker;

import javolution.text.TypeFormat;

public class VGMsgParser extends FVMsgParser {

	/**
	 * A 256-entry table indexed by the type byte; only 'P', 'O', 'C' and 'E' are mapped, and every
	 * other code gives null.
	 */
	private static final TenderPriceType[] priceTypeMappings;
	private final transient TenderTickerChangeListeners listeners;

	static {
		priceTypeMappings = createPriceTypeMappings();
	}

	public VGMsgParser(int msgLength, TradableRegistryImpl[] marketMappings, TenderTickerChangeListeners listeners) {
		super(msgLength, marketMappings, ParserType.TenderTickerChanged);
		this.listeners = listeners;
	}

	private static TenderPriceType[] createPriceTypeMappings() {
		TenderPriceType[] mappings = new TenderPriceType[256];
		mappings['P'] = TenderPriceType.Theoretic;
		mappings['O'] = TenderPriceType.Opening;
		mappings['C'] = TenderPriceType.Closing;
		mappings['E'] = TenderPriceType.Final;
		return mappings;
	}

	@Override
	protected void parseMsg(TradableRegistry market) {
		String idStr = extractId(msgBA, 1, 8);
		Stock stock = (Stock) market.getById(idStr);
		if (stock != null) {
			String priceStr = new String(msgBA, 9, 7).trim(); // 9 to 15 - price
			// Blank price and volume fields become zero.
			float price = priceStr.length() == 0 ? 0f : TypeFormat.parseFloat(priceStr);

			String volStr = new String(msgBA, 17, 9).trim(); // 17 to 25 - volume
			int vol = volStr.length() == 0 ? 0 : TypeFormat.parseInt(volStr);

			TenderPriceType priceType = priceTypeMappings[msgBA[16]];

			TradingPhase phase = stock.getTradingPhase();
			// Opening prices always set the opening values. A theoretic price also counts as
			// opening while the stock is in a break or in a phase marked for opening; for example,
			// Theoretic with break code 2 sets the opening values. Closing, final, unmapped types
			// and other theoretic prices set the closing values.
			if (priceType == TenderPriceType.Opening
					||
					(priceType == TenderPriceType.Theoretic && (stock.getBreakCode() != 0 || phase != null && phase.isForOpening()))) {
				stock.setOpeningPrice(price);
				stock.setOpeningVolume(vol);
			} else {
				stock.setClosingPrice(price);
				// The closing price is always set, but a zero volume leaves the previous closing
				// volume in place.
				if (vol != 0) {
					stock.setClosingVolume(vol);
				}
			}
			// The ticker carries the raw price type, including null for unmapped codes.
			TenderTicker tenderTicker = new TenderTicker(idStr, stock, price, vol, priceType, MarketTimeManager.instance.getMarketTime());
			listeners.tenderTickerChanged(tenderTicker);
		}
	}
}
