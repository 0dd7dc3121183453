/*
 * Holds the state behind a list of OTC deals: the deals themselves, the currently selected deal
 * and the Greek summary rows. Each is read or replaced through plain accessors that fire no
 * property change events.
 */
package com.dorrovan.mmm.model.otc;

import com.dalrolio.capital.util.concurrent.ObservableCopyOnWriteArrayList;
import com.jgoodies.binding.beans.Model;

import java.util.List;

public class OtcDealsModel extends Model  {
	private List<OtcDeal> deals = new ObservableCopyOnWriteArrayList<OtcDeal>();
	final public static String NewDealDescription = "new"; 

	public List<OtcDeal> getDeals() {
		return deals;
	}

	/**
	 * Only the reference is replaced, so anyone holding the old list keeps seeing the old list,
	 * not this one.
	 */
	public void setDeals(List<OtcDeal> deals) {
		this.deals = deals;
	}

	private OtcDeal selectedOtcDeal;
	private ObservableCopyOnWriteArrayList<OtcDealDetailSummary> otcDealDetailSummary = new ObservableCopyOnWriteArrayList<OtcDealDetailSummary>();

	public OtcDeal getSelectedOtcDeal() {
		return selectedOtcDeal;
	}

	public void setSelectedOtcDeal(OtcDeal selectedOtcDeal) {
		this.selectedOtcDeal = selectedOtcDeal;
	}

	public ObservableCopyOnWriteArrayList<OtcDealDetailSummary> getOtcDealDetailSummary() {
		return otcDealDetailSummary;
	}

	public void setOtcDealDetailSummary(
			ObservableCopyOnWriteArrayList<OtcDealDetailSummary> otcDealDetailSummary) {
		this.otcDealDetailSummary = otcDealDetailSummary;
	}
}
