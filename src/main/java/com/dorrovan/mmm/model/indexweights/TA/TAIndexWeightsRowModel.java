/*
 * Holds one stock row of an index-weights table, with capitalization taken as last price times
 * mmm, public holdings and factor. New mmm, public holdings and factor values, set through the
 * setters, replace the current ones in getCapitalizationNew only when they are nonzero. The new
 * factor can also be read and written as text through the inherited factorFormat. Per-stock
 * amount, mmm and public holdings are read from the index's maps keyed by stock id.
 * updateIndexWeightsRowModel writes the inherited public holdings, mmm, factor and amount in one
 * call.
 */
package com.dorrovan.mmm.model.indexweights.TA;

import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dorrovan.mmm.model.indexweights.IndexWeightsRowModel;

import java.math.BigDecimal;
import java.text.ParseException;

public class TAIndexWeightsRowModel extends IndexWeightsRowModel {

	// Private fields.
	private Long mmmNew = 0L;
	private Float publicHoldingsNew = 0F;
	private Float factorNew = 0F;
	private Double calculatedAmount = 0D;
	/**
	 * Like calculatedAmount, this is only replaced by a non-null value, so a null set keeps the
	 * previous result.
	 */
	private Float calculatedWeight = 0F;

	// Public constructor.
	public TAIndexWeightsRowModel(Stock stock, String stockId, String origStockId,
			float publicHoldings, long mmm, float factor, Index index, long Qi, float Rf,
			float FFF, BigDecimal Kv, float fit) {
		super(stock, stockId, origStockId, publicHoldings, mmm, factor, index, Qi, Rf, FFF, Kv, fit);
	}

	// Getters for private fields.
	public Long getMmmNew() {
		return mmmNew;
	}
	public Float getPublicHoldingsNew() {
		return publicHoldingsNew;
	}

	public Float getFactorNew() {
		return factorNew;
	}

	public Double getCalculatedAmount() {
		return calculatedAmount;
	}

	public Float getCalculatedWeight() {
		return calculatedWeight;
	}

	// Setters for private fields.
	public void setMmmNew(Long mmmNew) {
		this.mmmNew = (mmmNew != null) ? mmmNew : 0L;
	}
	public void setPublicHoldingsNew(Float publicHoldingsNew) {
		this.publicHoldingsNew = (publicHoldingsNew != null) ? publicHoldingsNew : 0F;
	}

	public void setFactorNew(Float factorNew) {
		this.factorNew = (factorNew != null) ? factorNew : 0F;
	}

	public void setCalculatedAmount(Double calculatedAmount) {
		if (calculatedAmount != null)
			this.calculatedAmount = calculatedAmount;
	}

	public void setCalculatedWeight(Float calculatedWeight) {
		if (calculatedWeight != null)
			this.calculatedWeight = calculatedWeight;
	}

	public String getFactorNewStr() {
		// Uses the inherited factorFormat, the same format setFactorNewStr parses with, so the
		// text shown can be read back.
		return factorFormat.format(factorNew);
	}

	// Unparsable input leaves the current value unchanged.
	public void setFactorNewStr(String factorNewStr) {
		if (factorNewStr != null)
			try {
				// A ParseException is swallowed, so bad text leaves factorNew as it was.
				this.factorNew = Float.valueOf(factorFormat.parse(factorNewStr).floatValue());
			} catch (ParseException e) {
			}
	}

	// Getters for derived fields.
	public Double getCapitalization() {
		// Example: price 20, mmm 1000, public holdings 0.3, factor 1 gives 20 * 1000 * 0.3 * 1 =
		// 6000.
		return (stock != null) ? stock.getLastPriceByPhase() * mmm * publicHoldings * factor : 0D;
	}

	// A new mmm of 1 counts as zero; zero new values fall back to the current ones.
	public Double getCapitalizationNew() {
		// Example with the row above: mmmNew 0, publicHoldingsNew 0.5 and factorNew 0 gives 20 *
		// 1000 * 0.5 * 1 = 10000.
		return (stock != null) ? stock.getLastPriceByPhase() * 
				((mmmNew == 1L) ? 0 : (mmmNew != 0L) ? mmmNew : mmm) *
				((publicHoldingsNew != 0F) ? publicHoldingsNew : publicHoldings) *
				((factorNew != 0F) ? factorNew : factor)
				: 0D;
	}

	public Double getChange() {
		// Scales the weight by the price ratio to the base price. For example, weight 2, last
		// price 110 and base price 100 give 2.2.
		return (stock != null) ? getSivronWeight() * stock.getLastPriceByPhase() / stock.getBasePrice() : 0D;
	}

	// Getters for public fields from Sivron index.
	public Float getSivronAmount() {
		// Returns 0 when the stock is null, the index has no amounts map, or the stock id has no
		// entry.
		if(stock != null && index.getFTPAmounts() != null &&
				index.getFTPAmounts().get(stock.getId()) != null)
			return index.getFTPAmounts().get(stock.getId());
		
		return 0F;
	}

	public Long getSivronMmm() {
		// Unlike getSivronAmount, this getter and the next read the index maps without checking
		// the stock or the map for null.
		return index.getMmms().get(stock.getId());
	}

	public Float getSivronPublicHoldings() {
		return index.getPublicHoldings().get(stock.getId());
	}

	/**
	 * Each argument goes to its inherited setter, and the amount is stored as the BigDecimal
	 * amount in the index.
	 */
	public void updateIndexWeightsRowModel(Float publicHoldings, Long mmm, Float factor, BigDecimal amount) {
		this.setPublicHoldings(publicHoldings);
		this.setMmm(mmm);
		this.setFactor(factor);
		this.setAmountInIndexBigDecimal(amount);
		
	}
}
