/*
 * Mutable configuration for one or more trading managers: enabled flag, max delta, marginal cost,
 * quoting and greek-sum inclusion. It keeps a list of the managers using it. Only setMarginalCost
 * calls reInit on all of them; every other setter just stores the value.
 */
package com.dorrovan.mmm.modules.pcp.management.api;

import java.util.LinkedList;
import java.util.List;

public class AssetTradingManagerSettings {
	/**
	 * The owner passed to the constructor comes first, followed by any aggregates registered with
	 * addATM.
	 */
	private List<AssetTradingManager> atms;
	private Boolean enabled = Boolean.FALSE;
	private Float marginalCost = 0f;
	private boolean useMaxPosition = false;
	private Integer maxDelta = 0;
	private Boolean doBoxing = Boolean.FALSE ; 
	private Boolean useForGreeksSum = Boolean.TRUE;
	private Boolean quoting = Boolean.FALSE;
	private Integer quotingDelta = 0;
	
	
	public AssetTradingManagerSettings(AssetTradingManager atm) {
		super();
		atms = new LinkedList<>(); 
		atms.add(atm);
	}

	/**
	 * Copies enabled, marginal cost, max delta, quoting and quoting delta only. useMaxPosition,
	 * doBoxing and useForGreeksSum keep their defaults, and the other object's manager list is not
	 * shared.
	 */
	public AssetTradingManagerSettings(AssetTradingManager atm,
			AssetTradingManagerSettings other) {
		this(atm);
		this.enabled = other.getEnabled();
		this.marginalCost = other.getMarginalCost();
		this.maxDelta = other.getMaxDelta();
		this.quoting  = other.getQuoting();
		this.quotingDelta = other.getQuotingDelta();
	}

	private List<AssetTradingManager> getAtms() {
		return atms;
	}

	/**
	 * Duplicates are not checked, so a manager added twice is re-initialised twice.
	 */
	public void addATM(AssetTradingManager atm) {
		getAtms().add(atm) ;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public Float getMarginalCost() {
		return marginalCost;
	}

	public void setMarginalCost(Float marginalCost) {
		this.marginalCost = marginalCost;
		// Every holder is re-initialised synchronously before this setter returns.
		notifyAtmsToInit() ;
	}

	public boolean isUseMaxPosition() {
		return useMaxPosition;
	}

	public void setUseMaxPosition(boolean useMaxPosition) {
		this.useMaxPosition = useMaxPosition;
	}

	public Integer getMaxDelta() {
		return maxDelta;
	}

	public void setMaxDelta(Integer maxDelta) {
		this.maxDelta = maxDelta;
	}

	public Boolean getDoBoxing() {
		return this.doBoxing;
	}

	public void setDoBoxing(Boolean doBoxing) {
		this.doBoxing = doBoxing;
	}

	public Boolean getUseForGreeksSum() {
		return useForGreeksSum;
	}

	public void setUseForGreeksSum(Boolean useForGreeksSum) {
		this.useForGreeksSum = useForGreeksSum;
	}

	public Boolean getQuoting() {
		return quoting;
	}

	public void setQuoting(Boolean quoting) {
		this.quoting = quoting;
	}
	
	public Integer getQuotingDelta() {
		return quotingDelta;
	}

	public void setQuotingDelta(Integer quotingDelta) {
		this.quotingDelta = quotingDelta;
	}

	private void notifyAtmsToInit() {
		for (AssetTradingManager atm : getAtms()) 
			atm.reInit();		
	}
	
	
}
