/*
 * Holds one stock row of an index-weights table and computes its capitalization as last price
 * times Qi, FFF, Rf and Kv. A parallel set of "new" values (Qi, FFF, Rf, Kv) is filled through the
 * setters, and getCapitalizationNew uses each one in place of its current counterpart only when it
 * is nonzero. Null input to those setters stores zero, which reads as "keep the current value".
 * The calculated amount and weight are plain stored results that ignore null.
 */
package com.dorrovan.mmm.model.indexweights.RDX;

import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dorrovan.mmm.model.indexweights.IndexWeightsRowModel;

import java.math.BigDecimal;

public class RDXIndexWeightsRowModel extends IndexWeightsRowModel {

	// Private fields.
	private Double calculatedAmount = 0D;

	private Long QiNew = 0L;
	private Float FFFNew = 0F;
	private Float RfNew = 0F;
	/**
	 * Starts at BigDecimal.ZERO rather than null so getCapitalizationNew can call doubleValue on
	 * it directly.
	 */
	private BigDecimal KvNew = BigDecimal.ZERO;

	private Double weight = 0D;

	// Public constructor.
	public RDXIndexWeightsRowModel(Stock stock, String stockId,
			String origStockId, float publicHoldings, long mmm, float factor,
			Index index, long Qi, float Rf, float FFF, BigDecimal Kv,
			float fit) {
		super(stock, stockId, origStockId, publicHoldings, mmm, factor, index, Qi, Rf, FFF, Kv, fit);
	}

	// Getters for private fields.
	public Long getQiNew() {
		return QiNew;
	}

	public Float getRfNew() {
		return RfNew;
	}

	public Float getFFFNew() {
		return FFFNew;
	}

	public BigDecimal getKvNew() {
		return KvNew;
	}

	public Double getCalculatedAmount() {
		return calculatedAmount;
	}

	public Double getWeight() {
		return weight;
	}

	// Getters for derived fields.
	public Double getCapitalization() {
		// Example: price 10, Qi 1000, FFF 0.5, Rf 1, Kv 1 gives 10 * 1000 * 0.5 * 1 * 1 = 5000.
		return (stock != null) ? stock.getLastPriceByPhase() * Qi * FFF * Rf * Kv.doubleValue() : 0;
	}

	// A new Qi of 1 counts as zero; zero new values fall back to the current ones.
	public Double getCapitalizationNew() {

		// Example with the row above: QiNew 2000 and the other new values zero gives 10 * 2000 *
		// 0.5 * 1 * 1 = 10000, while QiNew 1 gives 0.
		return (stock != null) ? stock.getLastPriceByPhase() * ((QiNew == 1) ? 0 : (QiNew != 0L) ? QiNew : Qi) *
				((FFFNew != 0F) ? FFFNew : FFF) * ((RfNew != 0F) ? RfNew : Rf) *
				((KvNew.doubleValue() != 0D) ? KvNew.doubleValue() : Kv.doubleValue()) : 0;
	}

	// Setters for private fields.
	public void setQiNew(Long variationQi) {
		this.QiNew = (variationQi != null) ? variationQi : 0L;
	}

	public void setRfNew(Float variationRdxRf) {
		this.RfNew = (variationRdxRf != null) ? variationRdxRf : 0F;
	}

	public void setFFFNew(Float variationRdxRs) {
		this.FFFNew = (variationRdxRs != null) ? variationRdxRs : 0F;
	}

	/**
	 * Null becomes ZERO, never null, so the doubleValue call in getCapitalizationNew stays valid.
	 */
	public void setKvNew(BigDecimal variationRdxKv) {
		this.KvNew = (variationRdxKv != null) ? variationRdxKv : BigDecimal.ZERO;
	}

	public void setCalculatedAmount(Double calculatedAmount) {
		if (calculatedAmount != null)
			this.calculatedAmount = calculatedAmount;
	}

	/**
	 * Null keeps the previous weight, unlike the new-value setters, which reset to zero.
	 */
	public void setWeight(Double weight) {
		if (weight != null)
			this.weight = weight;
	}
}
