/*
 * Adapts a MultiLeg to the DerivativeTradableWrapper price interface; bid and ask come from the
 * multi-leg's nullable getters, so they can be null.
 */
package com.dalrolio.capital.model.derivatives;

import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

/**
 * Wraps the MultiLeg class
 */
public class MLegWrapper extends DerivativeTradableWrapper {

    private final MultiLeg multiLeg;

    public MLegWrapper(MultiLeg multiLeg) {
        super(multiLeg);
        this.multiLeg = multiLeg;
    }

    public BaseAsset getBaseAsset() {
        return multiLeg.getBaseAsset();
    }

    public Float getBidWithImplied() {
        return multiLeg.getNullableBid();
    }

    public Float getAskWithImplied() {
        return multiLeg.getNullableAsk();
    }

    /**
     * Fetches the quotes for the side chosen through action.tw, then takes their nullable price;
     * getSamePriceWithImplied does the same for the same side.
     */
    public Float getOppositePriceWithImplied(BuySell action) {
        return action.tw.getOppositeActionQuotes(multiLeg).getNullablePrice();
    }

    public Float getSamePriceWithImplied(BuySell action) {
        return action.tw.getSameActionQuotes(multiLeg).getNullablePrice();
    }
}
