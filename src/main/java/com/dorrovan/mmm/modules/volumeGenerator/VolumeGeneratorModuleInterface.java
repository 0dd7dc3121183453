/*
 * Settings contract for a volume generator bound to a base asset: a per-tradable active flag, a
 * side mode, and numeric trading limits that can be saved.
 */
package com.dorrovan.mmm.modules.volumeGenerator;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

public interface VolumeGeneratorModuleInterface {

	/**
	 * Activity is set per tradable, while the mode and the numeric settings take no tradable and
	 * apply to the whole module.
	 */
	public boolean isActive(Tradable tradable);
	public void setActive(Tradable tradable, boolean active);
	public void setMode(VolumeGeneratorMode mode);
	public VolumeGeneratorMode getMode();
	public BaseAsset getBaseAsset();
	public void saveSettings();
	public String getName();
	int getOppositeAmount();	
	void setOppositeAmount(int oppositeAmount);
	int getMyTargetVol();	
	void setMyTargetVol(int myTargetVol);	
	int getReloadSize();
	void setReloadSize(int reloadSize);
	int getCapacity();	
	void setCapacity(int capacity);
	int getAmountPerTrade();
	void setAmountPerTrade(int amountPerTrade);
	int getTimeWindow();
	void setTimeWindow(int timeWindow);
	public int getEventsInWindow();
	public void setEventsInWindow(int eventsInWindow);
	public int getMaxTradesInEvent();
	public void setMaxTradesInEvent(int maxTradesInEvent);
	public boolean getVolGenEnabled();
	public void setVolGenEnabled(boolean volGenEnabled);
}
