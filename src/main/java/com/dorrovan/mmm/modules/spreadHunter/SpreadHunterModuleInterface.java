/*
 * Settings contract for a spread hunter module bound to one base asset. It has an enabled flag, a
 * buy or sell action chosen per multi-leg spread, integer sizing values (reload size, capacity,
 * amount per trade, opposite amount) and a saveSettings call.
 */
package com.dorrovan.mmm.modules.spreadHunter;

import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

public interface SpreadHunterModuleInterface {

	public BaseAsset getBaseAsset();

	public void saveSettings();

	public String getName();

	public boolean getSpreadHunterEnabled();
	
	public void setSpreadHunterEnabled(boolean enabled);

	/**
	 * The action is kept per spread, so each MultiLeg can have its own side.
	 */
	public BuySell getAction(MultiLeg spread);

	public void setAction(MultiLeg spread, BuySell value);

	public int getReloadSize();

	public void setReloadSize(int value);

	public int getCapacity();

	public void setCapacity(int value);

	public int getAmountPerTrade();
	
	public void setAmountPerTrade(int value);

	public int getOppositeAmount();
	
	public void setOppositeAmount(int value);
	
}
