/*
 * Holds one strike row of a put/call grid as a bindable bean. The row has a strike label that is
 * fixed at construction, plus editable put and call prices and amounts. Each Float setter saves
 * the old value before assigning and fires a property change under the matching public name
 * constant, so bound views see every edit. setCall and setPut chain two setters and return the
 * same instance.
 */
package com.dorrovan.mmm.model.otc;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.entity.Strike;
import com.dalrolio.capital.util.StringUtils;
import com.jgoodies.binding.beans.Model;

public class OtcStrikeViewModel extends Model {
    /**
     * These names are passed to firePropertyChange, so they must match the bean property names
     * that listeners bind to.
     */
    public static final String _callPrice = "callPrice";
    public static final String _putPrice = "putPrice";
    public static final String _callAmount = "callAmount";
    public static final String _putAmount = "putAmount";
    private final Strike strike;
    @Display(value = "P Price", editable = true)
    private Float putPrice;
    @Display(value = "P Amount", editable = true)
    private Float putAmount;
    @Display(value = "Strike", editable = false)
    private String strikeValue;
    @Display(value = "C Amount", editable = true)
    private Float callAmount;
    @Display(value = "C Price", editable = true)
    private Float callPrice;

    //<editor-fold desc="Constructors">
    public OtcStrikeViewModel(Strike strike) {
        this.strike = strike;
        // The label is computed once here from the strike's value and a width of 4; later changes
        // to the Strike object do not update it.
        strikeValue = StringUtils.addLeadingZeros(String.valueOf(strike.getStrikeValue()), 4);
    }
    //</editor-fold>

    //<editor-fold desc="Accessors">
    public Strike getStrike() {return strike;}

    public Float getCallAmount() {return callAmount;}

    public void setCallAmount(Float callAmount) {
        // The old value is captured before assignment so listeners get the old/new pair;
        // PropertyChangeSupport sends no event when both are equal and non-null.
        Float old = this.callAmount;
        this.callAmount = callAmount;
        firePropertyChange(_callAmount, old, callAmount);
    }

    public Float getCallPrice() {return callPrice;}

    public void setCallPrice(Float callPrice) {
        Float old = this.callPrice;
        this.callPrice = callPrice;
        firePropertyChange(_callPrice, old, callPrice);
    }

    public String getStrikeValue() {return strikeValue;}

    /**
     * Unlike the Float setters, this fires no property change, so bound views are not told about
     * the new label.
     */
    public void setStrikeValue(String strikeValue) {
        this.strikeValue = strikeValue;
    }

    public Float getPutAmount() {return putAmount;}

    public void setPutAmount(Float putAmount) {
        Float old = this.putAmount;
        this.putAmount = putAmount;
        firePropertyChange(_putAmount, old, putAmount);

    }

    public Float getPutPrice() {return putPrice;}

    public void setPutPrice(Float putPrice) {
        Float old = this.putPrice;
        this.putPrice = putPrice;
        firePropertyChange(_putPrice, old, putPrice);

    }
    //</editor-fold>

    //<editor-fold desc="Combined Setters">
    public OtcStrikeViewModel setCall(Float amount, Float price) {
        // The amount is set before the price, so listeners receive two separate events in that
        // order rather than one combined change.
        this.setCallAmount(amount);
        this.setCallPrice(price);
        return this;
    }

    public OtcStrikeViewModel setPut(Float amount, Float price) {
        this.setPutAmount(amount);
        this.setPutPrice(price);
        return this;
    }
    //</editor-fold>

    //<editor-fold desc="toString">
    @Override
    public String toString() {
        // Only the strike label is shown; prices and amounts are left out.
        return "strikeValue='" + strikeValue + '\'';
    }
    //</editor-fold>
}
