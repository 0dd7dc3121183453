/*
 * Resolves each tradable's EMDI product number from the EMDI extension of its base asset, and uses
 * that number to pick tradables out of the markets manager's master list, set their feed depth, or
 * group them by product. The settlement and snapshot parsers use extractTradable to turn a
 * message's SecurityID into the key of the maps that getTradables builds. handleNewSettlement is
 * the shared update applied when a settlement price arrives.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.parsers;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIMessageFields;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.baseassets.EMDIBaseAssetExt;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.baseassets.EMDIFuturesExt;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.baseassets.EMDIOptionsExt;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.openfast.GroupValue;
import org.openfast.Message;

public class EMDIParsersUtil {

	/**
	 * The long SecurityID is appended to an empty string, giving its decimal text (1234567 becomes
	 * "1234567"), so it can be looked up in maps keyed by tradable id.
	 */
	public static String extractTradable(Message message) {
		// TODO: should we handle the "SecurityID_2" field?
		return "" + message.getLong(EMDIMessageFields.SecurityID.name());
	}

	public static String extractTradable(GroupValue gv) {
		// TODO: should we handle the "SecurityID_2" field?
		return "" + gv.getLong(EMDIMessageFields.SecurityID.name());
	}

	/**
	 * The last settlement is always overwritten, but base and last deal prices are only filled in
	 * when empty. With base 0, last deal 12.5 and entry 10, the result is settlement 10, base 10
	 * and last deal still 12.5. With base 8 and last deal 0, only the settlement changes.
	 */
	public static void handleNewSettlement(Tradable tradable, float entryPrice, String type) {
		PlatformUIUtils.reportInfoMsg("EMDI New settlement " + type + " price for tradable " + tradable.getName() + ": "
				+ entryPrice);
		tradable.setLastSettlement(entryPrice);
		// fall back to the settlement price where no base or last deal price is known yet
		if (tradable.getBasePrice() == 0) {
			tradable.setBasePrice(entryPrice);
			if (tradable.getLastDealPrice() == 0) {
				tradable.setLastDealPrice(entryPrice);
			}
		}
	}
	

	/**
	 * Only the keys (product numbers) are used here; the depth values in the map are ignored.
	 */
	public static Map<String, Tradable> getTradables(MarketsManager marketsManager, Map<Integer, Integer> products) {
		return getTradables(marketsManager, products.keySet());
	}
	
	/**
	 * Tradables with no resolvable product number are skipped. If two tradables share an id, the
	 * later one replaces the earlier. An empty product set gives an empty map.
	 */
	public static Map<String, Tradable> getTradables(MarketsManager marketsManager, Set<Integer> products) {
		Collection<Tradable> allTradables = marketsManager.getAllTradablesFromMasterOfTradables();
		Map<String, Tradable> tradables = new HashMap<String, Tradable>();
		for (Tradable tradable : allTradables) {
			// TODO - this may not always be initialized?
			Integer product = getProductNum(tradable);
			if ((null != product) && (products.contains(product))) {
				tradables.put(tradable.getId(), tradable);
			}
		}
		return tradables;
	}
	public static void updateTradablesMarketDepth(Collection<Tradable> tradables, Map<Integer, Integer> products) {
		for (Tradable tradable : tradables) {
			Integer product = getProductNum(tradable);
			if ((null != product) && (products.containsKey(product))) {
				// The map value for the product becomes the tradable's feed depth; tradables
				// without a matching product are only reported and keep their current depth.
				tradable.setFeedDepth(products.get(product));
			} else {
				PlatformUIUtils.reportErrorMsg("EMDI Error while trying to set market depth for " + tradable.getName());
			}
		}
	}
	

	public static Set<Tradable> getTradablesByProductNum(MarketsManager marketsManager, int productNum) {
		Collection<Tradable> allTradables = marketsManager.getAllTradablesFromMasterOfTradables();
		Set<Tradable> tradables = new HashSet<Tradable>();
		for (Tradable tradable : allTradables) {
			Integer product = getProductNum(tradable);
			// The null check comes first, so the Integer is never unboxed when it is null.
			if ((null != product) && (productNum == product)) {
				tradables.add(tradable);
			}
		}
		return tradables;
	}

	public static Integer getProductNum(Tradable tradable) {
		BaseAsset ba = Tradable.getBaseAssetByTradable(tradable);
		// Returns null when the tradable has no base asset.
		return null != ba ? getProductNum(ba, tradable.getType(), tradable) : null;
	}
	
	/**
	 * Options use the options extension: with a tradable, the number is chosen by its strike
	 * group's period type; without one, the extension's single productNum is used. All other types
	 * use the futures extension. The result is null when the base asset has no EMDI extension or
	 * the needed sub-extension is null.
	 */
	public static Integer getProductNum(BaseAsset ba, TradableType type, Tradable tradable) {
		BaseAssetExt ext = ba.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.EurexEMDI);
		if (null != ext) {
			if (type.isOption()) {
				EMDIOptionsExt optExt = ((EMDIBaseAssetExt)ext).optionsExt;
				if (null != optExt) {
					if (tradable != null)
						return optExt.getProductNumByPeriodType(((StockOption) tradable).getStrikeGroup().getPeriodType());
					return optExt.productNum;
				}
			} else {
				EMDIFuturesExt futExt = ((EMDIBaseAssetExt)ext).futuresExt;
				if (null != futExt) {
					return futExt.productNum;
				}
			}
		}
		return null;
	}

	
}
