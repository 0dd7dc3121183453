/*
 * Adapts the ITCH fixed-data parser to NFX symbols and base assets. Futures and options symbols
 * are matched to base assets by the symbol prefix in each asset's NFX extension, and the matched
 * asset's context is flagged as collected. For futures, the month code sits just before position
 * monthIndexInSymbol and the year digit sits at it. Every tradable gets channel 1 and the
 * exchange-wide NFX depths.
 */
package com.dorrovan.mmm.api.nfx.feedhandler.parsers;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVParsingUtils;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.FixedDataCollectedListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.BaseAssetFixDataCTX;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;
import com.dorrovan.mmm.api.itch.feed.ITCHProperties;
import com.dorrovan.mmm.api.itch.parsers.ITCHFixedDataParser;
import com.dorrovan.mmm.api.nfx.feedhandler.util.baseassets.NFXBaseAssetExt;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.ExpiryMonth;

public class NFXFixedDataParser extends ITCHFixedDataParser{

	public NFXFixedDataParser(MarketsManager marketsManager,
			FixedDataCollectedListener listener, ITCHProperties prop) {
		super(marketsManager, listener, prop);
	}

	@Override
	protected int getChannelId(BaseAsset baseAsset, TradableType tradableType) {
		// Every NFX tradable goes to channel 1, whatever its asset or type.
		return 1;
	}
	
	@Override
	protected ExpiryMonth getExpiryMonth(BaseAsset baseAsset, String symbol) {
		// This method has no null check, unlike useMonthYear, so an asset without an NFX extension
		// throws here.
		NFXBaseAssetExt baseAssetExt = (NFXBaseAssetExt) baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.NFX);
		// Example: with the prefix "ABC", monthIndexInSymbol 4 and the symbol "ABCH4", the month
		// code is the character at index 3, 'H', and it is passed to translate.
		int monthIndexInSymbol = baseAssetExt.futuresExt.monthIndexInSymbol - 1;
		char monthCode = symbol.charAt(monthIndexInSymbol);
		return EurexMonthCodes.FutureExpiryMonths.translate(monthCode);
	}

	@Override
	protected String getYear(BaseAsset baseAsset, String symbol) {
		NFXBaseAssetExt baseAssetExt = (NFXBaseAssetExt) baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.NFX);
		int monthIndexInSymbol = baseAssetExt.futuresExt.monthIndexInSymbol;
		// Only one year digit is read from the symbol; the decade is that of the market time, so with
		// the example above the year becomes "2024" in 2024.
		return MXHSVParsingUtils.getYear(symbol.charAt(monthIndexInSymbol));
	}

	
	@Override
	protected boolean useMonthYear(BaseAsset baseAsset) {
		NFXBaseAssetExt baseAssetExt = (NFXBaseAssetExt) baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.NFX);
		// Returns false when the asset has no NFX extension; casting null does not throw, so the
		// null check is the only guard.
		return baseAssetExt != null && baseAssetExt.useMonthYear;
	}

	@Override
	protected BaseAsset getFutureBaseAsset(String symbol) {
		 // The first match in list order wins. If the prefixes "AB" and "ABC" both fit "ABCH4",
		 // the asset listed earlier is returned.
		 Node<BaseAssetFixDataCTX> node = futBaseAssets.next();
		 while (node.isNotHeader()){
			 TABaseAsset baseAsset = node.value.baseAsset;
			BaseAssetExt ext = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.NFX);
			// instanceof also rejects a null extension. Besides matching the prefix, the symbol
			// must have a digit at monthIndexInSymbol, which is the year digit after the month
			// code. A matching symbol too short to reach that index throws
			// StringIndexOutOfBoundsException.
			if (ext instanceof NFXBaseAssetExt && symbol.startsWith(((NFXBaseAssetExt)ext).futuresExt.symbol)
					&& Character.isDigit(symbol.charAt(((NFXBaseAssetExt)ext).futuresExt.monthIndexInSymbol))){
				 // This records that fixed data was seen for the asset; nothing here clears the
				 // flag.
				 node.value.fixDataCollected = true;
				 return baseAsset;
			 }
			 node = node.next();
		 }
		 // Returns null when no futures asset matches the symbol.
		 return null;
	}

	@Override
	protected BaseAsset getOptionBaseAsset(String symbol) {
		 Node<BaseAssetFixDataCTX> node = optBaseAssets.next();
		 while (node.isNotHeader()){
			 TABaseAsset baseAsset = node.value.baseAsset;
			BaseAssetExt ext = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.NFX);
			// Options match on the prefix alone, with no digit check.
			if (ext instanceof NFXBaseAssetExt && symbol.startsWith(((NFXBaseAssetExt)ext).optionsExt.symbol)){
				 node.value.fixDataCollected = true;
				 return baseAsset;
			 }
			 node = node.next();
		 }
		 return null;
	}
	
	@Override
	protected Integer getFeedDepth(Tradable tradable) {
		// Returns the exchange-wide futureLayers for every tradable, options included, since the
		// tradable is not inspected.
		return Exchange.NFX.futureLayers;
	}
	
	@Override
	protected Integer getFeedImpliedDepth(Tradable tradable) {
		return Exchange.NFX.impliedLayers;
	}
}
