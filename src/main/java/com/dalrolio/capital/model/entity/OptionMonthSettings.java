/*
 * Contract for the settings of one option expiration month: its month and year, expiration date
 * and days to it, short and long interest rates, interval and trading flags, with listeners for
 * changes to interval, interest and days to expiration.
 */
package com.dalrolio.capital.model.entity;

import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;

import java.io.Serializable;
import java.util.Date;

public interface OptionMonthSettings extends Serializable, PositionPart{
    String getMonth();

    int getDaysToExpiration();

    boolean isFar();

    float getInterest();

    void setMonth(String month);

    void setYear(String year);

    float getShortInterest();

    float getLongInterest();

    void setExpirationDate(Date expirationDate);

    Date getExpirationDate();

    int getIndex();

    boolean isOn();

    Integer getFixedDaysToExpiration();

    Integer getDaysToAdd();

    void setDaysToAdd(Integer daysToAdd);

    boolean isActiveForTrade();

    void setActiveForTrade(boolean activeForTrade);

    void setDaysToExpiration(int daysToExpiration);

    String getYear();

    float getInterval();

    /**
     * setInterval takes a boxed Float while getInterval returns a primitive float, so each
     * implementation decides what a null setting yields.
     */
    void setInterval(Float interval);

    void setShortInterest(float shortInterest);

    void addIntervalChangedListener(ValueChangeListener<Float> intervalChangedListener);

    void setLongInterest(float longInterest);

    void addInterestChangedListener(ValueChangeListener<Float> interestChangedListener);

    void addDaysToExpirationChangedListener(ValueChangeListener<Integer> daysToExpirationChangedListener);
}
