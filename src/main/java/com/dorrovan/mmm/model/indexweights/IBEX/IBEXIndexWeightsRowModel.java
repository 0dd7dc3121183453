package com.dorrovan.mmm.model.indexweights.IBEX;

import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dorrovan.mmm.api.meff.MEFFWeightsProvider;
import com.dorrovan.mmm.model.indexweights.IndexWeightsRowModel;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Row of the IBEX weights table; capitalization uses only price and Qi, and a pending QiNew can be
 * set for a what-if capitalization.
 */
public class IBEXIndexWeightsRowModel extends IndexWeightsRowModel {

	// Private fields.
	private Long QiNew = 0L;
	private Double calculatedAmount = 0D;

	// Public constructor.
	public IBEXIndexWeightsRowModel(Stock stock, String stockId,
			String origStockId, float publicHoldings, long mmm, float factor,
			Index index, long Qi, float Rf, float FFF, BigDecimal Kv,
			float fit) {
		super(stock, stockId, origStockId, publicHoldings, mmm, factor, index, Qi, Rf, FFF, Kv, fit);
	}

	// Getters for private fields.
	public Long getQiNew() {
		return QiNew;
	}

	public Double getCalculatedAmount() {
		return calculatedAmount;
	}
	
	// Getters for public fields from index.
	public Float getFTPAmount() {
		// Zero stands in for a missing stock, a missing amounts map or no entry for this stock, so
		// callers never get null.
		if(stock != null && index.getFTPAmounts() != null &&
				index.getFTPAmounts().get(stock.getId()) != null)
			return index.getFTPAmounts().get(stock.getId());
		
		return 0F;
	}
	
	// Getter for field in MEFFWeightsProvider.
	public Float getFTPWeight() {
		// Weights come from a static provider shared by all rows; a null map or absent stock id
		// yields zero.
		Map<String,Float> weights = MEFFWeightsProvider.getFTPWeights();
		if(stock != null && weights != null
				&& weights.containsKey(stock.getId()))
			return weights.get(stock.getId());
		
		return 0F;
	}

	// Getters for derived fields.
	public Double getCapitalization() {
		// Example: price 10.5 and Qi 1000 give 10500.0; without a stock the value is zero.
		return (stock != null) ? stock.getLastPriceByPhase() * Qi : 0D;
	}

	// A new Qi of 1 counts as zero; a new Qi of 0 falls back to the current Qi.
	public Double getCapitalizationNew() {
		return (stock != null) ? stock.getLastPriceByPhase() * 
				((QiNew == 1L) ? 0 : (QiNew != 0L) ? QiNew : Qi)
				: 0D;
	}

	// Setters for private fields.
	public void setQiNew(Long variationQi) {
		// Null is stored as 0, which getCapitalizationNew reads as "no change".
		this.QiNew = (variationQi != null) ? variationQi : 0L;
	}

	public void setCalculatedAmount(Double calculatedAmount) {
		// Null is ignored, keeping the last value.
		if (calculatedAmount != null)
			this.calculatedAmount = calculatedAmount;
	}

}
