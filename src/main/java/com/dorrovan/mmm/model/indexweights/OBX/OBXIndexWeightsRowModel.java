package com.dorrovan.mmm.model.indexweights.OBX;

import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dorrovan.mmm.api.oslo.OBXFtpAmountsProvider;
import com.dorrovan.mmm.model.indexweights.IndexWeightsRowModel;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Row of the OBX weights table; capitalization uses only price and Qi, with a pending QiNew for a
 * what-if value.
 */
public class OBXIndexWeightsRowModel extends IndexWeightsRowModel {

	// Private fields.
	private Long QiNew = 0L;
	private Double calculatedAmount = 0D;

	// Public constructor.
	public OBXIndexWeightsRowModel(Stock stock, String stockId,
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
		// Zero stands in for a missing stock, amounts map or entry for this stock.
		if(stock != null && index.getFTPAmounts() != null &&
				index.getFTPAmounts().get(stock.getId()) != null)
			return index.getFTPAmounts().get(stock.getId());
		
		return 0F;
	}
	
	// Getter for field in OBXFtpAmountsProvider.
	public Float getFTPWeight() {
		// Weights come from a static provider shared by all rows; a null map or absent stock id
		// yields zero.
		Map<String,Float> weights = OBXFtpAmountsProvider.getFTPWeights();
		if(stock != null && weights != null
				&& weights.containsKey(stock.getId()))
			return weights.get(stock.getId());
		
		return 0F;
	}

	// Getters for derived fields.
	public Double getCapitalization() {
		// Example: price 12 and Qi 300 give 3600.0.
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
		// Null is stored as 0, meaning "keep current Qi".
		this.QiNew = (variationQi != null) ? variationQi : 0L;
	}

	public void setCalculatedAmount(Double calculatedAmount) {
		// Null is ignored, keeping the last value.
		if (calculatedAmount != null)
			this.calculatedAmount = calculatedAmount;
	}

}
