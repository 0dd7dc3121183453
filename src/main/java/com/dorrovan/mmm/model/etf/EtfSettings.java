/*
 * Holds one ETF's configuration, which ETFCalculator.createFormula turns into a pricing formula:
 * the choice of formula plus the numeric constants each formula reads. Every field starts with a
 * default, so a freshly built instance can already be priced: with formula maof, a=1 and b=0, the
 * fair value is 1*I+0, the index itself, and the delta is 1. Each field is a plain boxed value
 * that a setter stores and a getter returns unchanged, with no validation or checks between
 * fields.
 */
package com.dorrovan.mmm.model.etf;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.etf.formulas.EtfFairValueFormulaEnum;

import java.util.Date;

public class EtfSettings {
	
	private String id;
	private BaseAsset baseAsset = TABaseAsset.TA25;
	private Boolean shortEtf = false;
	private EtfFairValueFormulaEnum fairValueFormula = EtfFairValueFormulaEnum.maof;
	/**
	 * Yearly fee in percent. The fee-based formulas divide it by 100, so 1 means 1% a year.
	 */
	private Float managementFee=1f;
	private Date issueDate;
	/**
	 * The divisor in longEtf and kesemShort, and the K in mabatShort's K minus index.
	 */
	private Float k=1f;
	private Float multiplier=1f;
	/**
	 * Multiplied by interestConst in kesemShort to form the level the index is subtracted from.
	 */
	private Float spotConst=1f;
	/**
	 * Also serves as the T factor of the monthly formulas.
	 */
	private Float interestConst=1f;
	/**
	 * Fair value at the previous close, the base that the monthly formulas scale from.
	 */
	private Float lastClosingFairValue=1f;
	private Float exchangeComission=1f;
	private Integer minAmountForExchange=1;
	private Boolean addToBook=false;
	/**
	 * a and b are the linear constants of maof (a*I+b) and of minisp ((I+b)*a).
	 */
	private Float a=1f;
	private Float b=0f;	
	/**
	 * Fixed delta returned by the non-monthly formulas. mabatShort negates it.
	 */
	private Float delta=1f;
	private Boolean useCurrency=false;
	
	
	public EtfSettings() {
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public BaseAsset getBaseAsset() {
		return baseAsset;
	}


	public void setBaseAsset(BaseAsset baseAsset) {
		this.baseAsset = baseAsset;
	}


	public EtfFairValueFormulaEnum getFairValueFormula() {
		return fairValueFormula;
	}


	public void setFairValueFormula(EtfFairValueFormulaEnum fairValueFormula) {
		this.fairValueFormula = fairValueFormula;
	}


	public Float getManagementFee() {
		return managementFee;
	}


	public void setManagementFee(Float managementFee) {
		this.managementFee = managementFee;
	}


	public Date getIssueDate() {
		return issueDate;
	}


	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}


	public Float getK() {
		return k;
	}


	public void setK(Float K) {
		this.k = K;
	}


	public Float getMultiplier() {
		return multiplier;
	}


	public void setMultiplier(Float multiplier) {
		this.multiplier = multiplier;
	}


	public Float getSpotConst() {
		return spotConst;
	}


	public void setSpotConst(Float spotConst) {
		this.spotConst = spotConst;
	}


	public Float getInterestConst() {
		return interestConst;
	}


	public void setInterestConst(Float interestConst) {
		this.interestConst = interestConst;
	}


	public Float getExchangeComission() {
		return exchangeComission;
	}


	public void setExchangeComission(Float exchangeComission) {
		this.exchangeComission = exchangeComission;
	}


	public Integer getMinAmountForExchange() {
		return minAmountForExchange;
	}


	public void setMinAmountForExchange(Integer minAmountForExchange) {
		this.minAmountForExchange = minAmountForExchange;
	}


	/**
	 * Returns the boxed field, so a null that was set comes back as null.
	 */
	public Boolean getShortEtf() {
		return shortEtf;
	}


	public void setShortEtf(Boolean shortEtf) {
		this.shortEtf = shortEtf;
	}


	public Float getLastClosingFairValue() {
		return lastClosingFairValue;
	}


	public void setLastClosingFairValue(Float lastClosingFairValue) {
		this.lastClosingFairValue = lastClosingFairValue;
	}


	public Boolean getAddToBook() {
		return addToBook;
	}


	public void setAddToBook(Boolean addToBook) {
		this.addToBook = addToBook;
	}


	public Float getA() {
		return a;
	}


	public void setA(Float a) {
		this.a = a;
	}


	public Float getB() {
		return b;
	}


	public void setB(Float b) {
		this.b = b;
	}


	public Float getDelta() {
		return delta;
	}


	public void setDelta(Float delta) {
		this.delta = delta;
	}


	/**
	 * Unlike the other Boolean getters, this maps a null field to false, so callers get a
	 * primitive without a null check.
	 */
	public boolean isUseCurrency() {
		return useCurrency!=null?useCurrency.booleanValue() :false;
	}


	public void setUseCurrency(Boolean useCurrency) {
		this.useCurrency = useCurrency;
	}
}
