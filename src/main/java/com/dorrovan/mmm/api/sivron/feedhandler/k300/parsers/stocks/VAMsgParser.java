/*
 * Creates stock and bond tradables from fixed-position fix-data messages for ids that the market
 * registry does not yet hold. The name at bytes 49 to 63 is translated, and the asset type byte
 * chooses the kind: 'S' makes a stock, 'B' or 'L' makes a bond, and any other value creates
 * nothing. A created tradable is always added to the markets manager with four classification
 * properties. It enters the market registry only when a stock group qualifies it.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.stocks;

import com.dalrolio.capital.model.entity.BondTradableIdentifier;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.TradableFactory;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.FVMsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.ParserType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.util.Sinit2HebrewTranslator;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.StockGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;

import java.util.Map;

public class VAMsgParser extends FVMsgParser {

	private final transient Iterable<TradableGroup> tradableGroups;
	private final transient MarketsManager marketsManager;

	public VAMsgParser(int msgLength, TradableRegistryImpl[] marketMappings, Iterable<TradableGroup> tradableGroups, MarketsManager marketsManager) {
		super(msgLength, marketMappings, 5, ParserType.FixData);
		this.tradableGroups = tradableGroups;
		this.marketsManager = marketsManager;
	}

	@Override
	protected void parseMsg(TradableRegistry market) {
		String idStr = extractId(msgBA, 6, 8); // 6 to 13
		Tradable tradable = market.getById(idStr);
		// Only unknown ids are handled, so a message for a tradable that is already registered
		// leaves it untouched.
		if (tradable == null) {
			String sinitName = new String(msgBA, 49, 15).trim(); // 49 to 63
			String name = Sinit2HebrewTranslator.translate(sinitName);
			Tradable stockOrBond = null;
			// assetTypeIndex comes from the base class.
			byte assetType = msgBA[assetTypeIndex];
			switch (assetType) {
				case 83/*'S'*/:
					final StockTradableIdentifier tradableIdentifier = new StockTradableIdentifier(idStr, name, TradableType.stock, Exchange.TA);
					stockOrBond = TradableFactory.createTradable(tradableIdentifier);
					break;
				case 66/*'B'*/:
				case 76/*'L'*/:
					stockOrBond = TradableFactory.createTradable(new BondTradableIdentifier(idStr, name, TradableType.bond, Exchange.TA));
					break;
			}
			// Stays null for unrecognised asset types, which skips the rest of the method.
			if (stockOrBond != null) {
				marketsManager.addTradableFixData(stockOrBond);
				// The classification codes are stored as trimmed strings in the identifier's
				// property map and are not parsed.
				Map<String, String> props = stockOrBond.getTradableIdentifier().getProperties();
				props.put("tradableType", new String(msgBA, 64, 3).trim()); // 64 to 66
				props.put("tradableSubType", new String(msgBA, 67, 3).trim()); // 67 to 69
				props.put("tradableBranch", new String(msgBA, 70, 2).trim()); // 70 to 71
				props.put("tradableSubBranch", new String(msgBA, 72, 2).trim()); // 72 to 73
				// The first stock group that qualifies the tradable registers it and the loop
				// stops. If no group qualifies it, the tradable stays out of this registry, so a
				// later message with the same id reaches this branch again.
				for (TradableGroup tradableGroup : tradableGroups) {
					if (tradableGroup.getTradableType().isStock()) {
						StockGroup group = (StockGroup) tradableGroup;
						if (group.isQualified(stockOrBond)) {
							market.register(stockOrBond.getId(), stockOrBond);
							break;
						}
					}
				}

			}
		}
	}
}
