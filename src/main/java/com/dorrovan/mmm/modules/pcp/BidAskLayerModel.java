/*
 * Bindable bean for one bid or ask layer. The index is fixed at construction, and each setter
 * stores its value and then fires a property change so that bound views refresh.
 */
package com.dorrovan.mmm.modules.pcp;

import com.jgoodies.binding.beans.Model;

/**
 * UI bean of one bid or ask layer: its index, and the amount, price and strike shown for it.
 */
public class BidAskLayerModel extends Model {
    private final int index;
    private int amount;
    private float price;
    private float strike;

    public BidAskLayerModel(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        // The old value is read before the field is overwritten, so the event carries both the
        // previous and the new amount.
        int oldValue = this.amount;
        this.amount = amount;
        firePropertyChange("amount", oldValue, amount);
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        // Same pattern as amount. The float values are boxed for the event.
        float oldValue = this.price;
        this.price = price;
        firePropertyChange("price", oldValue, price);
    }

    public float getStrike() {
        return strike;
    }

    public void setStrike(float strike) {
        float oldValue = this.strike;
        this.strike = strike;
        firePropertyChange("strike", oldValue, strike);
    }
}
