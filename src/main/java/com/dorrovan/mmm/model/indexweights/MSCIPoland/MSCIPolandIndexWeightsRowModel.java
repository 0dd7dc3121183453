package com.dorrovan.mmm.model.indexweights.MSCIPoland;

import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dorrovan.mmm.model.indexweights.IndexWeightsRowModel;

import java.math.BigDecimal;

/**
 * Row of the MSCI Poland weights table; capitalization multiplies price, Qi and factor, with
 * pending QiNew and factorNew for a what-if value.
 */
public class MSCIPolandIndexWeightsRowModel extends IndexWeightsRowModel {

	// Private fields.
	private Long QiNew = 0L;
	private Float factorNew = 0F;
	private Double calculatedAmount = 0D;

	// Public constructor.
	public MSCIPolandIndexWeightsRowModel(Stock stock, String stockId,
			String origStockId, float publicHoldings, long mmm, float factor,
			Index index, long Qi, float Rf, float FFF, BigDecimal Kv,
			float fit) {
		super(stock, stockId, origStockId, publicHoldings, mmm, factor, index, Qi, Rf, FFF, Kv, fit);
	}

	// Getters for private fields.
	public Long getQiNew() {
		return QiNew;
	}

	public Float getFactorNew() {
		return factorNew;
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

	// Getters for derived fields.
	public Double getCapitalization() {
		// Example: price 20, Qi 500 and factor 0.8 give 8000.0.
		return (stock != null) ? stock.getLastPriceByPhase() * Qi * factor: 0D;
	}

	// A new Qi of 1 counts as zero; zero new values fall back to the current ones.
	public Double getCapitalizationNew() {
		// Example: QiNew 0 and factorNew 0.5 with Qi 500 and price 20 give 5000.0.
		return (stock != null) ? stock.getLastPriceByPhase() * 
				((QiNew == 1L) ? 0 : (QiNew != 0L) ? QiNew : Qi) *
				((factorNew != 0F) ? factorNew : factor): 0D;
	}

	// Setters for private fields.
	public void setQiNew(Long variationQi) {
		// Null is stored as 0, meaning "keep current Qi".
		this.QiNew = (variationQi != null) ? variationQi : 0L;
	}

	public void setFactorNew(Float variationFactor) {
		// Null is stored as 0, meaning "keep current factor".
		this.factorNew = (variationFactor != null) ? variationFactor : 0F;
	}

	public void setCalculatedAmount(Double calculatedAmount) {
		if (calculatedAmount != null)
			this.calculatedAmount = calculatedAmount;
	}

}
