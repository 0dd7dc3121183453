/*
 * Extends the base weights row with pending new values for Qi, FFF and Fit, plus a calculated
 * amount and a weight, so that a row can give both its current and its proposed capitalization.
 * getCapitalization uses only the current fields. getCapitalizationNew takes each new value when
 * it is nonzero and the current value otherwise, so zero acts as the "no new value" marker.
 */
package com.dorrovan.mmm.model.indexweights.AEX;

import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dorrovan.mmm.model.indexweights.IndexWeightsRowModel;

import java.math.BigDecimal;

public class AEXIndexWeightsRowModel extends IndexWeightsRowModel{

    private Double calculatedAmount = 0.0;
    private Long QiNew = 0L;
    private Float FFFNew = 0F;
    private Float FitNew = 0F;
    private Double weight = 0.0;

    public AEXIndexWeightsRowModel(Stock stock, String tradableId, String origTradableId, float publicHoldings, long mmm, float factor, Index index, long Qi, float Rf, float FFF, BigDecimal Kv, float Fit)
    {
        super(stock,tradableId,origTradableId,publicHoldings,mmm,factor,index,Qi,Rf,FFF,Kv,Fit);
    }

    public Long getQiNew() {
        return QiNew;
    }

    public Float getFFFNew() {
        return FFFNew;
    }

    public Float getFitNew() {
        return FitNew;
    }

    public Double getCalculatedAmount() {
        return calculatedAmount;
    }

    public Double getWeight() {
        return weight;
    }

    public Double getCapitalization()
    {
        // FFF and Fit are percentages, hence the division by 100: price 10, Qi 1000, FFF 50, Fit
        // 80 gives 10*1000*0.5*0.8 = 4000. A row without a stock yields 0.
        return stock != null ? stock.getLastPriceByPhase()*this.Qi*(this.FFF/100)*(this.Fit/100) : 0D;
    }

    public Double getCapitalizationNew()
    {
        // Each factor is chosen on its own: with QiNew 0 and FFFNew 40 the result uses the current
        // Qi but the new 40% free float.
        return stock != null ? stock.getLastPriceByPhase() *
                (this.QiNew != 0 ? this.QiNew : this.Qi) *
                (this.FFFNew != 0 ? this.FFFNew/100 : this.FFF/100) *
                (this.FitNew != 0 ? this.FitNew/100 : this.Fit/100) :
                0D;
    }

    /**
     * Null is stored as zero, which getCapitalizationNew reads as "fall back to the current
     * value".
     */
    public void setQiNew(Long QiNew) { this.QiNew = QiNew != null ? QiNew : 0; }
    public void setFFFNew(Float FFFNew) { this.FFFNew = FFFNew != null ? FFFNew : 0f; }
    public void setFitNew(Float FitNew) { this.FitNew = FitNew != null ? FitNew : 0f; }
    /**
     * Null leaves the previous amount in place rather than clearing it; setWeight behaves the same
     * way.
     */
    public void setCalculatedAmount(Double calculatedAmount) { if (calculatedAmount != null) this.calculatedAmount = calculatedAmount; }
    public void setWeight(Double weight) { if (weight != null) this.weight = weight; }
}
