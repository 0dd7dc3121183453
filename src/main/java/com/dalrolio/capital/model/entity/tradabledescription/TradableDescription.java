/*
 * Common contract for objects that identify a tradable by its attributes instead of holding it.
 * Implementations resolve themselves against a trading connection, supply the tradable groups used
 * to request them, give display names and a type, and test whether an existing tradable fits the
 * description.
 */
package com.dalrolio.capital.model.entity.tradabledescription;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;

import java.util.Set;

public interface TradableDescription {
	public TradableDescription clone();
	public BaseAsset getBaseAsset();
	public void setBaseAsset(BaseAsset ba);
	public Tradable getTradable(TheOnlyTradingConnection tradingConnection);
	public boolean isParallel(Tradable origTradable);
	public Tradable getParallelTradable(TheOnlyTradingConnection tradingConnection, Tradable origTradable);
	public Set<TradableGroup> getTradableGroups();
	public String getDisplayName();
	public String getShortName();
	public TradableType getType();
	public boolean matchesDescription(Tradable tradable);
}
