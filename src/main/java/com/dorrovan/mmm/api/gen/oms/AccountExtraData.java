/*
 * Holds bindable account figures, a name plus nine doubles, on a JGoodies Model, so each setter
 * fires a property change that bound views or listeners can observe. fill sets all ten through the
 * setters and then fires one more event for the whole group. The fields enum supplies the property
 * names, so enum constants and event names stay in step.
 */
package com.dorrovan.mmm.api.gen.oms;

import com.jgoodies.binding.beans.Model;

public class AccountExtraData extends Model {
	/**
	 * Constant names are the property names in every event the setters fire; renaming one changes
	 * what listeners must subscribe to.
	 */
	public static enum fields {
		accountName,
		cashExcess,
		collateralOnDeposit,
		initialMarginReqs,
		maintenanceMarginReqs,
		marketValue,
		futuresPNL,
		totalAccountValue,
		totalEndingCashBalance,
		unrealizedPNLOptions,
		;
	};
	
	/**
	 * Fields are package-private, so same-package code can write them directly without firing any
	 * event.
	 */
	String accountName;
	double cashExcess;
	double collateralOnDeposit;
	double initialMarginReqs;
	double maintenanceMarginReqs;
	double marketValue;
	double futuresPNL;
	double totalAccountValue;
	double totalEndingCashBalance;
	double unrealizedPNLOptions;

	/**
	 * Builds a filled instance; the setters fire their events during construction, before any
	 * listener could be registered.
	 */
	public AccountExtraData(String accountName, double cashExcess, double collateralOnDeposit, double initialMarginReqs, double maintenanceMarginReqs, double marketValue,
			double futuresPNL, double totalAccountValue, double totalEndingCashBalance, double unrealizedPNLOptions) {
		fill(accountName, cashExcess, collateralOnDeposit, initialMarginReqs, maintenanceMarginReqs, marketValue, futuresPNL, totalAccountValue,
				totalEndingCashBalance, unrealizedPNLOptions);
	}

	/**
	 * Leaves the name null and every amount 0.0 until fill or the setters run.
	 */
	public AccountExtraData() {
		
	}	

	/**
	 * Each setter fires its own event in the listed order; the final fireMultiplePropertiesChanged
	 * then signals that several properties changed at once.
	 */
	public void fill(String accountName, double cashExcess, double colleteralOnDeposit, double initialMarginReqs, double maintenanceMarginReqs, double marketValue,
			double futuresPNL, double totalAccountValue, double totalEndingCashBalance, double unrealizedPNLOptions) {
		this.setAccountName(accountName);
		this.setCashExcess(cashExcess);
		this.setCollateralOnDeposit(colleteralOnDeposit);
		this.setInitialMarginReqs(initialMarginReqs);
		this.setMaintenanceMarginReqs(maintenanceMarginReqs);
		this.setMarketValue(marketValue);
		this.setFuturesPNL(futuresPNL);
		this.setTotalAccountValue(totalAccountValue);
		this.setTotalEndingCashBalance(totalEndingCashBalance);
		this.setUnrealizedPNLOptions(unrealizedPNLOptions);
		this.fireMultiplePropertiesChanged();
	}
	

	public String getAccountName() {
		return accountName;
	}

	/**
	 * The old value is read before assignment so the event carries both old and new; every setter
	 * below repeats this pattern.
	 */
	public void setAccountName(String accountName) {
		String oldName = this.accountName;
		this.accountName = accountName;
		this.firePropertyChange(fields.accountName.name(), oldName, accountName);
	}

	public double getCashExcess() {
		return cashExcess;
	}

	public void setCashExcess(double cashExcess) {
		double oldCash = this.cashExcess;
		this.cashExcess = cashExcess;
		this.firePropertyChange(fields.cashExcess.name(), oldCash, cashExcess);
	}

	public double getCollateralOnDeposit() {
		return collateralOnDeposit;
	}

	public void setCollateralOnDeposit(double collateralOnDeposit) {
		double oldCollateralOnDeposit = this.collateralOnDeposit;
		this.collateralOnDeposit = collateralOnDeposit;
		this.firePropertyChange(fields.collateralOnDeposit.name(), oldCollateralOnDeposit, collateralOnDeposit);
	}

	public double getInitialMarginReqs() {
		return initialMarginReqs;
	}

	public void setInitialMarginReqs(double initialMarginReqs) {
		double oldReq = this.initialMarginReqs;
		this.initialMarginReqs = initialMarginReqs;
		this.firePropertyChange(fields.initialMarginReqs.name(), oldReq, initialMarginReqs);
	}

	public double getMaintenanceMarginReqs() {
		return maintenanceMarginReqs;
	}

	public void setMaintenanceMarginReqs(double maintenanceMarginReqs) {
		double oldReq = this.maintenanceMarginReqs;
		this.maintenanceMarginReqs = maintenanceMarginReqs;
		this.firePropertyChange(fields.maintenanceMarginReqs.name(), oldReq, maintenanceMarginReqs);
	}

	public double getMarketValue() {
		return marketValue;
	}

	/**
	 * marketValue and totalAccountValue are independent fields; no setter recomputes one from
	 * another.
	 */
	public void setMarketValue(double marketValue) {
		double oldValue = this.marketValue;
		this.marketValue = marketValue;
		this.firePropertyChange(fields.marketValue.name(), oldValue, marketValue);
	}

	public double getFuturesPNL() {
		return futuresPNL;
	}

	public void setFuturesPNL(double futuresPNL) {
		double oldPNL = this.futuresPNL;
		this.futuresPNL = futuresPNL;
		this.firePropertyChange(fields.futuresPNL.name(), oldPNL, futuresPNL);
	}

	public double getTotalAccountValue() {
		return totalAccountValue;
	}

	public void setTotalAccountValue(double totalAccountValue) {
		double oldValue = this.totalAccountValue;
		this.totalAccountValue = totalAccountValue;
		this.firePropertyChange(fields.totalAccountValue.name(), oldValue, totalAccountValue);
	}

	public double getTotalEndingCashBalance() {
		return totalEndingCashBalance;
	}

	public void setTotalEndingCashBalance(double totalEndingCashBalance) {
		double oldValue = this.totalEndingCashBalance;
		this.totalEndingCashBalance = totalEndingCashBalance;
		this.firePropertyChange(fields.totalEndingCashBalance.name(), oldValue, totalEndingCashBalance);
	}

	public double getUnrealizedPNLOptions() {
		return unrealizedPNLOptions;
	}

	/**
	 * Last field that fill sets, so its event comes immediately before the group event.
	 */
	public void setUnrealizedPNLOptions(double unrealizedPNLOptions) {
		double oldPNL = this.unrealizedPNLOptions;
		this.unrealizedPNLOptions = unrealizedPNLOptions;
		this.firePropertyChange(fields.unrealizedPNLOptions.name(), oldPNL, unrealizedPNLOptions);
	}
	

}
