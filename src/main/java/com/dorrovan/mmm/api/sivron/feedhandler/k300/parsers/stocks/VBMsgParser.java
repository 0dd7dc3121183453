/*
 * Updates the minimum amount, base price and trading status of a tradable that is already
 * registered. Messages whose id is not found are ignored.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.FVMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.ParserType;

import javolution.text.TypeFormat;

public class VBMsgParser extends FVMsgParser {

	public VBMsgParser(int msgLength, TradableRegistryImpl[] marketMappings) {
		super(msgLength, marketMappings, ParserType.FixData);
	}

	@Override
	protected void parseMsg(TradableRegistry market) {
		String idStr = extractId(msgBA, 1, 8); // 1 to 8
		Tradable tradable = market.getById(idStr);
		if (tradable != null) {
			String minAmountStr = new String(msgBA, 9, 6).trim(); // 9 to 14
			// A blank field becomes zero instead of being passed to the parser. The base price
			// field below is handled the same way.
			int minAmount = minAmountStr.length() == 0 ? 0 : TypeFormat.parseInt(minAmountStr);
			String basePriceStr = new String(msgBA, 52, 7).trim(); // 52 to 58
			float basePrice = basePriceStr.length() == 0 ? 0f : TypeFormat.parseFloat(basePriceStr);
			// The status is a single code byte at index 59.
			TradingStatus tradingStatus = TradingStatus.translate(msgBA[59]);
			tradable.setMinimumAmount(minAmount);
			tradable.setBasePrice(basePrice);
			tradable.setTradingStatus(tradingStatus);
		}
	}
}
