package com.dorrovan.mmm.model.indexweights.SMI;

import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dorrovan.mmm.model.indexweights.IndexWeightsRowModel;

import java.math.BigDecimal;

/**
 * Row of the SMI weights table; capitalization is price times Qi times free float as a fraction.
 */
public class SMIIndexWeightsRowModel extends IndexWeightsRowModel {

	// Private fields.
	private Double calculatedAmount = 0D;
	private Long QiNew = 0L;
	private Float FFFNew = 0F;
	private Double weight = 0D;

	// Public constructor.
	public SMIIndexWeightsRowModel(Stock stock, String stockId,
			String origStockId, float publicHoldings, long mmm, float factor,
			Index index, long Qi, float Rf, float FFF, BigDecimal Kv,
			float fit) {
		super(stock, stockId, origStockId, publicHoldings, mmm, factor, index, Qi, Rf, FFF, Kv, fit);
	}

	// Getters for private fields.
	public Long getQiNew() {
		return QiNew;
	}

	public Float getFFFNew() {
		return FFFNew;
	}

	public Double getCalculatedAmount() {
		return calculatedAmount;
	}

	public Double getWeight() {
		return weight;
	}

	// Getters for derived fields; FFF is given in percent.
	public Double getCapitalization() {
		// Example: price 50, Qi 200 and FFF 75 give 50 * 200 * 0.75 = 7500.0.
		return (stock != null) ? stock.getLastPriceByPhase() * Qi * (FFF/100) : 0D;
	}

	// A new Qi of 1 counts as zero; zero new values fall back to the current ones.
	public Double getCapitalizationNew() {

		// FFFNew is also in percent and divided by 100 the same way.
		return (stock != null) ? stock.getLastPriceByPhase() * ((QiNew == 1) ? 0 : (QiNew != 0L) ? QiNew : Qi) *
				((FFFNew != 0F) ? (FFFNew)/100 : (FFF/100)) : 0D;
	}

	// Setters for private fields.
	public void setQiNew(Long variationQi) {
		this.QiNew = (variationQi != null) ? variationQi : 0L;
	}
	public void setFFFNew(Float variationFreeFloat) {
		// Null is stored as 0, meaning "keep current FFF".
		this.FFFNew = (variationFreeFloat != null) ? variationFreeFloat : 0F;
	}
	public void setCalculatedAmount(Double calculatedAmount) {
		if (calculatedAmount != null)
			this.calculatedAmount = calculatedAmount;
	}
	public void setWeight(Double weight) {
		// Null is ignored, keeping the last weight.
		if (weight != null)
			this.weight = weight;
	}

}
