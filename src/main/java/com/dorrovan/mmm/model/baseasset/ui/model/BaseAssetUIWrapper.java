/*
 * Pairs a base asset with screen selection state: a selected flag, a weekly-options flag and a
 * month-selection string. Name, exchange, Pegasus id and type are read straight from the wrapped
 * asset, while the three state fields are read and set freely.
 */
package com.dorrovan.mmm.model.baseasset.ui.model;

import com.dalrolio.capital.model.enums.BaseAssetType;
import com.dalrolio.capital.model.enums.Exchange;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

public class BaseAssetUIWrapper {
	private final BaseAsset baseAsset;

	/**
	 * The field defaults are always overwritten, because the only constructor assigns all three
	 * fields.
	 */
	private Boolean selected = false;

	private Boolean useWeeklyOptions = false;


	private String selectedMonthStr = "0-1";

	/**
	 * The boolean arguments are autoboxed, so both flags are non-null after construction. The
	 * setters accept a null Boolean, though, and a caller that unboxes isSelected would then fail.
	 */
	public BaseAssetUIWrapper(BaseAsset baseAsset,boolean selected, boolean useWeeklyOptions, String selectedMonthStr) {
		super();
		this.baseAsset = baseAsset;
		this.selected = selected;
		this.useWeeklyOptions = useWeeklyOptions;
		this.selectedMonthStr = selectedMonthStr;
	}

	public BaseAsset getBaseAsset() {
		return baseAsset;
	}

	public String getName() {
		return baseAsset.getName();
	}

	public Exchange getExchange() {
		return baseAsset.getExchange();
	}

	public int getPegasusId() {
		return baseAsset.getPegasusId();
	}

	public BaseAssetType getBaseAssetType() {
		return baseAsset.getBaseAssetType();
	}


	public Boolean isSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public Boolean getUseWeeklyOptions() {
		return useWeeklyOptions;
	}

	public void setUseWeeklyOptions(Boolean useWeeklyOptions) {
		this.useWeeklyOptions = useWeeklyOptions;
	}

	public String getSelectedMonthStr() {
		return selectedMonthStr;
	}

	public void setSelectedMonthStr(String selectedMonthStr) {
		this.selectedMonthStr = selectedMonthStr;
	}

}
