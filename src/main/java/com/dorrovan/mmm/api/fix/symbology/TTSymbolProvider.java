/*
 * Builds the instrument symbol for a tradable. Tradables with a TTTradableExtension, and Euronext
 * or LIFFE tradables with a base asset, use their id unchanged. For Eurex, options, futures and
 * spreads get a product root followed by month and year codes. The root is the
 * TTBaseAssetExtension symbol if one is registered for the base asset, otherwise the EMDI feed
 * extension's product id. Every other case logs an error and falls back to the id.
 */
package com.dorrovan.mmm.api.fix.symbology;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.MultiLegType;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.baseassets.EMDIBaseAssetExt;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.tt.TTBaseAssetExtension;
import com.dorrovan.mmm.api.tt.TTTradableExtension;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import org.apache.log4j.Logger;

import quickfix.field.IDSource;

public class TTSymbolProvider implements SymbolProvider {

	private static final Logger log = Logger.getLogger(TTSymbolProvider.class);
	
	/**
	 * Shared instance; getSymbol keeps no state in fields, so one instance serves all callers.
	 */
	public static final TTSymbolProvider provider = new TTSymbolProvider();
	
	@Override
	public String getSymbol(Tradable tradable) {
		if (tradable.ext instanceof TTTradableExtension)
			return tradable.getId();
		// A null base asset skips both exchange branches and ends in the logged fallback.
		BaseAsset baseAsset = Tradable.getBaseAssetByTradable(tradable);
		if (null != baseAsset && (tradable.getExchange().equals(Exchange.Euronext) || 
				tradable.getExchange().equals(Exchange.LIFFE))) {
			return tradable.getId();
		}
		
		if (null != baseAsset && tradable.getExchange().equals(Exchange.Eurex)) {
			// Either extension lookup may give null; the ternaries in each case below handle that.
			TTBaseAssetExtension ttExt = TTBaseAssetExtension.ttExtensions.get(baseAsset);
			EMDIBaseAssetExt emdiExt = (EMDIBaseAssetExt) baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.EurexEMDI);

			switch(tradable.getType()) {

				case option :
					StockOption option = (StockOption) tradable;
					// A TT extension takes precedence over the EMDI product id; with neither
					// extension the symbol is null.
					String symbol = ttExt != null ? ttExt.getOptionSymbol() : emdiExt != null && emdiExt.hasOptions() ? emdiExt.optionsExt.productId : null;
					if (symbol != null) {
						OptionMonthSettings monthSettings = option.getStrikeGroup().getMonthSettings();
						String type = option.isCall() ? "C" : "P";
						float strike = option.getStrike().getStrikeValue();

						// Integral strikes are rounded so no ".0" appears, and a decimal point
						// becomes "_". Then "0" is appended and the string is left-padded to 8
						// characters: 25.0 gives "25", "250", "00000250"; 12.5 gives "12_5",
						// "12_50", "00012_50". Longer strings are not cut.
						StringBuffer strikeStr = strike == Math.round(strike) ? new StringBuffer("" + Math.round(strike)) : new StringBuffer((""+strike).replace('.', '_'));
						strikeStr.append("0");
						while (strikeStr.length() < 8) {
							strikeStr.insert(0, "0");
						}
						// Layout: root, C or P, month jpMonthIndex, year, then the padded strike.
						String optionSymbol = symbol+type+Month.fromString(monthSettings.getMonth()).jpMonthIndex + monthSettings.getYear()+strikeStr.toString();
						// Weekly strike groups get the period type's enum name appended.
						if (option.getStrikeGroup().getPeriodType().isWeekly()) {
							optionSymbol += option.getStrikeGroup().getPeriodType().name();
						}
						return optionSymbol;
					}

				// A null root leaves the switch and reaches the logged fallback.
				break;
				case future :
					Future future = (Future) tradable;
					symbol = ttExt != null ? ttExt.getFutureSymbol() : emdiExt != null && emdiExt.hasFutures() ? emdiExt.futuresExt.productId : null;
					if (symbol!= null) {
						OptionMonthSettings monthSettings = future.getMonthSettings();
						return symbol+Month.fromString(monthSettings.getMonth()).jpMonthIndex + monthSettings.getYear();
					} else if (future.getBaseAsset() == TABaseAsset.K2I_EUREX) {
						return tradable.getId();
					}
				break;
				case multiLeg :
					MultiLeg multiLeg = (MultiLeg) tradable;
					// Only Spread multi-legs are handled; other multi-leg types fall through to
					// the fallback.
					if (multiLeg.getMultiLegType().equals(MultiLegType.Spread)) {
						// Without a TT extension, spreads reuse the EMDI futures product id.
						symbol = ttExt != null ? ttExt.getSpreadSymbol() : emdiExt != null && emdiExt.hasFutures() ? emdiExt.futuresExt.productId : null;
						if (symbol != null) {
							OptionMonthSettings primaryMonthSettings = multiLeg.getMonthSettings(0);
							OptionMonthSettings secondaryMonthSettings = multiLeg.getMonthSettings(1);
							// Leg 0 gives the first month code and leg 1 gives the one after
							// "SPD".
							return symbol+Month.fromString(primaryMonthSettings.getMonth()).jpMonthIndex + primaryMonthSettings.getYear()+"SPD"+Month.fromString(secondaryMonthSettings.getMonth()).jpMonthIndex+secondaryMonthSettings.getYear();
						}
					}
				break;
			}
		}

		// Reached for other exchanges or types, or when no root was found; the caller still gets
		// the id.
		log.error("Could not get symbol for tradable: "+tradable.getId());
		return tradable.getId();
	}
	
	@Override
	public IDSource getSymbolSource() {
		return null;
	}

}
