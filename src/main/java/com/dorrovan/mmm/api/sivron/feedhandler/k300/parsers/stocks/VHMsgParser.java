/*
 * Applies a trade message to a known stock: it sets the last deal price, deal amount, cumulative
 * volume and volume value, then emits a Ticker with the trade number and the market time. Unknown
 * ids are ignored.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.FVMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.ParserType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;

import javolution.text.TypeFormat;

public class VHMsgParser extends FVMsgParser {

	private final transient TickerChangeListeners listeners;

	public VHMsgParser(int msgLength, TradableRegistryImpl[] marketMappings, TickerChangeListeners listeners) {
		super(msgLength, marketMappings, ParserType.TickerChanged);
		this.listeners = listeners;
	}

	@Override
	protected void parseMsg(TradableRegistry market) {
		String idStr = extractId(msgBA, 1, 8); // 1 to 8
		Stock stock = (Stock) market.getById(idStr);
		if (stock != null) {
			String priceStr = new String(msgBA, 9, 7).trim(); // 9 to 15
			float price = priceStr.length() == 0 ? 0f : TypeFormat.parseFloat(priceStr);

			String amountStr = new String(msgBA, 37, 9).trim(); // 37 to 45
			int amount = amountStr.length() == 0 ? 0 : TypeFormat.parseInt(amountStr);

			String volStr = new String(msgBA, 46, 9).trim(); // 46 to 54
			// Parsed as an int and then widened, so the field must fit an int. The scaling below
			// is done in long, so 5000000 with the thousands flag becomes 5000000000 without
			// overflowing.
			long vol = volStr.length() == 0 ? 0 : TypeFormat.parseInt(volStr);
			String volValueStr = new String(msgBA, 55, 9).trim(); // 55 to 63
			long volValue = volValueStr.length() == 0 ? 0 : TypeFormat.parseInt(volValueStr);
			// a '1' flag means the value is given in thousands
			if (msgBA[72] == '1') {
				vol *= 1000;
			}
			if (msgBA[73] == '1') {
				volValue *= 1000;
			}
			// The last deal price is stored together with the stock's current trading phase.
			stock.setLastDealPrice(stock.getTradingPhase(), price);
			stock.setLastDealVolume(amount);
			stock.setVolume(vol);
			stock.setVolumeValue(volValue);
			String tradeNoStr = new String(msgBA, 64, 6).trim(); // 64 to 69
			// A blank trade number becomes 0 in the ticker.
			int tradeNo = tradeNoStr.length() == 0 ? 0 : TypeFormat.parseInt(tradeNoStr);

			Ticker ticker = new Ticker(tradeNo, stock, price, amount, MarketTimeManager.instance.getMarketTime());

			listeners.tickerChanged(ticker);
		}
	}
}
