/*
 * Describes an option by base asset, month index, period type and call/put type, with an optional
 * strike, and resolves it to a live option through the markets manager for that base asset.
 * getTradable walks from the markets manager to the options market, then to the strike group for
 * the month, then to one strike, and finally to the option of the chosen type. matchesDescription
 * checks an existing tradable against the same fields. The two-argument constructor leaves period
 * type and option type null.
 */
package com.dalrolio.capital.model.entity.tradabledescription;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.OptionType;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;

import java.util.Set;

public class OptionDescription implements TradableDescription {
	protected BaseAsset baseAsset;
	protected int month;
	protected OptionPeriodType optionPeriodType;
	protected OptionType optionType;

	/**
	 * Optional explicit strike; while null, getTradable uses the strike group's money strike
	 * instead.
	 */
	public Float strike = null;

	public OptionDescription(BaseAsset baseAsset, int monthIndex) {
		this.baseAsset = baseAsset;
		this.month = monthIndex;
	}

	public OptionDescription(BaseAsset baseAsset, int monthIndex, OptionPeriodType optionPeriodType, OptionType optionType) {
		this.baseAsset = baseAsset;
		this.month = monthIndex;
		this.optionPeriodType = optionPeriodType;
		this.optionType = optionType;
	}

	public OptionType getOptionType() {
		return optionType;
	}

	@Override
	public TradableDescription clone() {
		// The copy shares the same base asset, period type and option type references and gets the
		// month and strike values.
		OptionDescription copy = new OptionDescription(baseAsset, month, optionPeriodType, optionType);
		copy.strike = strike;
		return copy;
	}

	@Override
	public BaseAsset getBaseAsset() {
		return baseAsset;
	}

	@Override
	public void setBaseAsset(BaseAsset ba) {
		baseAsset = ba;
	}

	public int getMonthIndex() {
		return month;
	}

	@Override
	public Tradable getTradable(TheOnlyTradingConnection tradingConnection) {
		// The manager lookup is shared with FutureDescription; a null manager or a null options
		// market ends the lookup with null.
		MarketsManager mm = FutureDescription.getMarketsManager(baseAsset, tradingConnection);
		if (null == mm)
			return null;

		OptionsMarket om = mm.getOptionsMarket(baseAsset);
		if (null == om)
			return null;

		// The month index selects the strike group; the strike and the option type then narrow it
		// to a single option.
		StrikeGroup sg = om.getStrikeGroupByMonthIndex(month);

		if (strike != null)
			return sg.getStrike(strike).getOptionByType(optionType);
		else
			return sg.getStrike(sg.getMoneyStrike()).getOptionByType(optionType);
	}

	@Override
	public boolean isParallel(Tradable origTradable) {
		return false;
	}

	@Override
	public Tradable getParallelTradable(TheOnlyTradingConnection tradingConnection, Tradable tradableDescription) {
		return null;
	}

	@Override
	public Set<TradableGroup> getTradableGroups() {
		return null;
	}

	@Override
	public String getDisplayName() {
		// No separator sits between the option type name and the base asset name, so type name
		// "C", asset "X" and month 2 give "OPT-CX-2".
		return "OPT-" + optionType.getName() +  baseAsset.getName() + "-" + this.month;
	}

	@Override
	public String getShortName() {
		return getDisplayName();
	}

	@Override
	public TradableType getType() {
		return TradableType.option;
	}

	@Override
	public boolean matchesDescription(Tradable tradable) {
		// Non-options are rejected before the cast; a match needs the same base asset, month
		// index, period type and call flag, and the strike is not compared.
		if (!tradable.isOption())
			return false;

		StockOption stockOption = (StockOption)tradable;
		return stockOption.getBaseAsset().equals(baseAsset) &&
				stockOption.getStrikeGroup().getMonthIndex() == month &&
				stockOption.getStrikeGroup().getPeriodType().equals(optionPeriodType) &&
				stockOption.isCall() == optionType.isCall();
	}
}
